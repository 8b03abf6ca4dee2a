package gov.nih.hpc.configdb;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Collection;

/**
 * HostRecord contains all of the basic information of a host record in 
 * ConfigDB.  All values are as stored in the database, and the HostRecord is 
 * independent of the cluster running the process.  Thus, ipv4 addresses will 
 * be those in the domain of the network that ConfigDB organises, regardless of
 * whether they are the same the client is running on or not.  This is intended 
 * to be an internal structure that is public.  If you're accessing it directly, 
 * you're probably doing it wrong.   
 */
public interface HostRecord {		
	public String getHostname();
	public Phase getPhase();
	public String getDescription();
	public String getModifiedBy();
	public Timestamp getLastModified();
	public Timestamp getInstalled();
	public Timestamp getUpdated();
	public String getSerialNumber();
	public String getLocation();
	public String getHardware();
	public String getAnsibleGroup();
	/**
	 * Keyed internally by interface name, so each interface contributes at most one address.
	 */
	public Collection<InetAddress> getIpv4Addresses();
	public Collection<Inet6Address> getIpv6Addresses();
}
