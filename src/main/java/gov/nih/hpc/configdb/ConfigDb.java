package gov.nih.hpc.configdb;

import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Interface defining methods for the Config database.
 *
 */
public interface ConfigDb {

	/**
	 * @return Set of host names in the database
	 */
	public Set<String> getHostNames();

	/**
	 * @return all host records in the database
	 */
	public Set<HostRecord> getHostRecords();

	/**
	 * Get the host record for the given host name
	 * @param hostName
	 * @return host record for host if available or null
	 * @throws IllegalArgumentException when host name is null
	 */
	public HostRecord getHostRecord(String hostName);


	
	/**
	 * Get the host phase for a host of the specified name
	 * @param hostName name of the host for which to get phase
	 * @return host phase enum or UNKNOWN if no phase found.
	 * @throws IllegalArgumentException when host name is null
	 */
	public Phase getPhase(String hostName);

	/**
	 * Get the host phase for a specified host record
	 * @param hostRecord host for which to get phase
	 * @return host phase enum or UNKNOWN if no phase found.
	 * @throws IllegalArgumentException when host record is null
	 */
	public Phase getPhase(HostRecord hostRecord);

	/**
	 * Set the host phase record for the specified host
	 * @param record
	 * @param phase phase to be set for host
	 * @throws IllegalArgumentException when host record is null
	 */
	public void setPhase(HostRecord record,Phase phase);


	
	/**
	 * Get the description of the host for the given host name
	 * @param hostName name of host for which to get description
	 * @return description
	 * @throws IllegalArgumentException when host name is null
	 */
	public String getDescription(String hostName);
	
	/**
	 * Overloads taking a HostRecord skip the name lookup used by the String versions.
	 */
	public String getDescription(HostRecord hostRecord);

	/**
	 * Changes the description on the given record.
	 */
	public void setDescription(HostRecord hostRecord,String description);


	
	/**
	 * Gets the date on which the host record was last modified for the given host.
	 * @param hostName name of host for which to get date
	 * @return Date on which host record was last modified
	 * @throws IllegalArgumentException when host name is null
	 */
	public Date getLastModified(String hostName);

	/**
	 * Gets the date on which the host record was last modified for the given host.
	 * @param hostRecord host record object for host
	 * @return Date on which host record was last modified
	 * @throws IllegalArgumentException when host record is null
	 */
	public Date getLastModified(HostRecord hostRecord);


	/**
	 * Get the user who last modified the host record.
	 * @param hostName name of host for which to get user
	 * @return name provided by user who last modified host record
	 * @throws IllegalArgumentException when host name is null
	 */
	public String getModifiedBy(String hostName);
	
	/**
	 * Get the user who last modified the host record.
	 * @param hostRecord host record object for host
	 * @return name provided by user who last modified host record
	 * @throws IllegalArgumentException when host record is null
	 */
	public String getModifiedBy(HostRecord hostRecord);

	
	/**
	 * The identifier is used to look up the host, as the host name is for the documented getters.
	 */
	public Date getInstalledDate(String identifier);

	public Date getInstalledDate(HostRecord hostRecord);

	/**
	 * Set the installed date of a specified host. 
	 * @param hostRecord
	 * @param installedDate
	 */
	public void setInstalledDate(HostRecord hostRecord,long installedDate);

	
	
	public Date getUpdatedDate(String identifier);

	public Date getUpdatedDate(HostRecord hostRecord);
	
	
	/**
	 * Takes the updated date as a long, while the getters return a Date.
	 */
	public void setUpdatedDate(HostRecord hostRecord,long updatedDate);


	public String getSerialNumber(String identifier);
	
	public String getSerialNumber(HostRecord hostRecord);

	/**
	 * Takes no serial number value, unlike the other setters.
	 */
	public void setSerialNumber(HostRecord hostRecord);


	public String getRackLocation(String identifier);

	public String getRackLocation(HostRecord hostRecord);

	public void setRackLocation(HostRecord hostRecord,String rackLocation);

	
	public String getHardware(String identifier);

	public String getHardware(HostRecord hostRecord);

	public void setHardware(HostRecord hostRecord,String hardware);

	
	public boolean isPhysical(String identifier);

	public boolean isPhysical(HostRecord hostRecord);

	public boolean isVirtual(String identifier);

	public boolean isVirtual(HostRecord hostRecord);

	public boolean isHypervisor(String identifier);

	public boolean isHypervisor(HostRecord hostRecord);


	/**
	 * Each address getter returns a set, so a host may have several addresses on one network.
	 */
	public Set<InetAddress> getClusternetAddresses(String identifier);

	public Set<InetAddress> getClusternetAddresses(HostRecord hostRecord);

	
	public Set<InetAddress> getHelixnetAddresses(String identifier);

	public Set<InetAddress> getHelixnetAddresses(HostRecord hostRecord);

	
	public void updateLinkLayerAddress(HostRecord hostRecord,String interfaceName,String linkLayerAddress);

	/**
	 * The fromAddress argument is taken alongside the address being added.
	 */
	public void addIpv4Address(HostRecord hostRecord,String interfaceName,String ipv4Address,String fromAddress);

	public void addIpv6Address(HostRecord hostRecord,String interfaceName,String ipv6Address,String fromAddress);


	
	/**
	 * The address being replaced is named by its old value.
	 */
	public void updateIpv4Address(HostRecord hostRecord,String oldIpAddress,String newAddress);

	public void updateIpv6Address(HostRecord hostRecord,String oldIpAddress,String newIpAddress);

	
	/**
	 * The fromAddress argument is also taken when an address is removed.
	 */
	public void removeIpv4Address(HostRecord hostRecord,String ipAddress,String fromAddress);
	
	public void removeIpv6Address(HostRecord hostRecord,String ipAddress,String fromAddress);
	
	
	/**
	 * Marks the host as retired; getRetiredHosts, isRetiredHost and isRetiredIp query those
	 * records.
	 */
	public void retireHost(HostRecord hostRecord);
	
	/**
	 * Retired hosts are returned as a map from one string to another.
	 */
	public Map<String, String> getRetiredHosts();
	
	public boolean isRetiredHost(String hostname);
	
	/**
	 * Checks by IP address instead of by host name.
	 */
	public boolean isRetiredIp(String ip);

	public Set<String> getAnsibleGroups(String identifier);
	
	public Set<String> getAnsibleGroups(HostRecord hostRecord);
}
