/*
 * Serves host data from a ConfigDB database over one JDBC connection, read-only: every add,
 * update, remove, retire and set method throws UnimplementedException. Rows of the hosts table
 * become CachedHostRecord objects in a static map keyed by hostname and shared by all instances.
 * getHostRecords reloads the whole table and drops records whose expiry has passed; the name and
 * record lookups call it when the cache is empty, the refresh time has passed, or a record is
 * absent or expired. A record fetches its interface addresses from the interfaces table only when
 * its address getters are first called, and parseIpv4 and parseIpv6 turn the address text into
 * bytes. Network, virtualisation and group queries filter these cached records, while retired
 * hosts are read afresh from their own table on each call.
 */
package gov.nih.hpc.configdb;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The connection is checked in the constructor and again only by getRetiredHosts; the cache and
 * interface queries use it unchecked.
 */
public class ConfigDbReadOnlyImpl implements ConfigDb {
    
	private final Connection conn;
    
    /**
     * Millisecond clock time after which getHostNames reloads. Starting at zero makes the first
     * call load, and each reload also stamps this value into its records as their expiry.
     */
    private static AtomicLong cacheRefresh = new AtomicLong();
    /**
     * Static, so every instance shares one cache. The synchronized wrapper guards single calls,
     * but iterating its views needs a lock on the map itself, as getHostRecords takes.
     */
    private static final Map<String, CachedHostRecord> recordCache = 
		Collections.synchronizedMap(new HashMap<String, CachedHostRecord>(8196));
    
    /**
     * Added to System.currentTimeMillis(), so it counts milliseconds: records stay current for 120
     * ms after a load.
     */
    private final static int cacheExpiry = 120;
    /**
     * Seconds, as Connection.isValid takes them; a check with no answer within this limit counts
     * as a failed connection.
     */
    private final static int dbTimeout   = 30;
	
	private final static String sqlAllHosts 
		= "SELECT * FROM hosts";
	private final static String sqlOneHostInterfaces
		= "SELECT * FROM interfaces WHERE hostname = ?";
	private final static String sqlAllRetiredHosts
		= "SELECT hostname, ipv4 FROM retired";
	
    /**
     * Inner class, so its address getters use conn of the instance that built it, even when
     * another instance reads it from the shared cache. Host fields are fixed at construction; only
     * the three address maps fill in later.
     */
    private class CachedHostRecord implements HostRecord {
        public final String hostname, description, modifiedBy, serialNumber, location,
    		hardware, ansibleGroup;
        public final Phase phase;
        public final Timestamp lastModified, installed, updated;
        private final Map<String, InetAddress> ipv4Addresses;
        private final Map<String, Inet6Address> ipv6Addresses;
        private final Map<String, String> linklayerAddresses;
        /**
         * Read and set only inside the synchronized address getters, so one thread loads the
         * interfaces while another waits.
         */
        private boolean interfacesInitialized; 
        /**
         * Copy of cacheRefresh from the load that built this record, compared by willExpire.
         */
        private final long expires;
    
        CachedHostRecord(final String hostname, final Phase phase, 
                            final String description, final String modifiedBy, 
                            final Timestamp lastModified, 
                            final Timestamp installed, final Timestamp updated,
                            final String serialNumber, final String location,
                            final String hardware, final String ansibleGroup,
                            final long expires) {
            this.hostname = hostname;
            this.phase = phase;
            this.description = description;
            this.modifiedBy = modifiedBy;
            this.lastModified = lastModified;
            this.installed = installed;
            this.updated = updated;
            this.serialNumber = serialNumber;
            this.location = location;    
            this.hardware = hardware;
            this.ansibleGroup = ansibleGroup;
            this.expires = expires;
            
            this.interfacesInitialized = false;
            this.ipv4Addresses = new HashMap<String, InetAddress>(8);
            this.ipv6Addresses = new HashMap<String, Inet6Address>(8);
            this.linklayerAddresses = new HashMap<String, String>(8);
        }

        /**
         * Both address getters share one flag, so the first call to either runs one query that
         * fills the IPv4, IPv6 and MAC maps together. If loading fails the flag stays false and
         * the next call queries again, on top of entries already put. Parse errors are unchecked
         * and pass through these catches.
         */
        @Override
		public synchronized Collection<InetAddress> getIpv4Addresses() {
        	if (! interfacesInitialized) {
        		try {
        			initializeInterfaces(conn, this);
        			interfacesInitialized = true;
        		} catch (UnknownHostException ex) {
        			throw new ConfigDbClientException("Unable to parse IPv4 address for " + this.hostname);
        		} catch (SQLException ex) {
        			throw new ConfigDbClientException("Unable to retrieve IPv4 addresses from database for " + this.hostname);
        		}
        	}
            // A view of the map, not a copy, with one address per interface name.
            return this.ipv4Addresses.values();
        }
        
        /**
         * Same lazy load as getIpv4Addresses; only the exception messages differ.
         */
        @Override
		public synchronized Collection<Inet6Address> getIpv6Addresses() {
        	if (! this.interfacesInitialized) {
        		try {
        			initializeInterfaces(conn, this);
        			interfacesInitialized = true;
        		} catch (UnknownHostException ex) {
        			throw new ConfigDbClientException("Unable to parse IPv6 address for " + this.hostname);
        		} catch (SQLException ex) {
        			throw new ConfigDbClientException("Unable to retrieve IPv6 addresses from database for " + this.hostname);
        		}
        	}
            return this.ipv6Addresses.values();
        }
        
        /**
         * Strictly before: a record expiring at 1120 is still current at 1120 and expired at 1121.
         */
        boolean willExpire (long timestampMillisec) {
            if (this.expires < timestampMillisec) {
                return true;
            }
            return false;
        }
        
        @Override
        public String getHostname() {
            return hostname;
        }

        @Override
        public Phase getPhase() {
            return phase;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getModifiedBy() {
            return modifiedBy;
        }

        @Override
        public Timestamp getLastModified() {
            return lastModified;
        }
        @Override
	    public Timestamp getInstalled() {
	    	return installed;
        }
        @Override
        public Timestamp getUpdated() {
        	return updated;
        }

        @Override
        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String getLocation() {
            return location;
        }

        @Override
        public String getHardware() {
            return hardware;
        }
        @Override
        public String getAnsibleGroup() {
        	return ansibleGroup;
        }
    }
    
    public ConfigDbReadOnlyImpl(Connection conn) {
        this.conn = conn;
        checkConn(this.conn);
    }
    
    /**
     * A closed or dead connection, or an SQLException, turns into ConfigDbClientException.
     */
    private static void checkConn(Connection conn) {
        try {
            if (! conn.isValid(dbTimeout)) {
                throw new ConfigDbClientException("Unable to connect to ConfigDB");
            }
        } catch (SQLException ex) {
            throw new ConfigDbClientException("Unable to connect to ConfigDB");
        }
    }

    /**
     * The returned key set is the live view of the shared map, so later reloads add and drop names
     * in it.
     */
    @Override
    public Set<String> getHostNames() {
        if ((recordCache.isEmpty()) 
        		|| (cacheRefresh.get() < System.currentTimeMillis())) {
            getHostRecords();
        }
        return recordCache.keySet();  // * return unmodifiable Set? constant time; consistent state issues
    }
    
    @Override
	public Set<HostRecord> getHostRecords() {
    	// Default time zone calendar, used to read the three timestamp columns.
    	final Calendar cal = Calendar.getInstance();
		final long currentTime = System.currentTimeMillis();
        
        // Set before the query so all records of this load share one expiry: a load at t=1000
        // stamps 1120, and the prune below then drops any record expiring before 1000.
        cacheRefresh.set(currentTime + cacheExpiry);
		
		
		try (final Statement stmt = this.conn.createStatement();
				final ResultSet allHosts = stmt.executeQuery(sqlAllHosts)) {
			
			allHosts.beforeFirst();
			while (allHosts.next()) {
				final String hostname = allHosts.getString("hostname");
				// Maps stored text to the enum, so phase3-buy-in becomes PHASE3_BUY_IN. A value
				// with no matching constant makes valueOf throw IllegalArgumentException, which
				// the SQLException catch does not take, leaving the rows read so far in the cache.
				final Phase phase        = Phase.valueOf(allHosts.getString("phase").replace('-','_').toUpperCase());
				final String description = allHosts.getString("description");
				final String modifiedBy  = allHosts.getString("modified_by");
				final Timestamp lastModified = allHosts.getTimestamp("last_modified", cal);
				final Timestamp installed    = allHosts.getTimestamp("installed", cal);
				final Timestamp updated    = allHosts.getTimestamp("updated", cal);
				final String serialNumber = allHosts.getString("serialnumber");
	            final String location     = allHosts.getString("location");        
	            final String hardware     = allHosts.getString("hardware");
	            final String ansibleGroup = allHosts.getString("ansible_group");
				
                // Replaces any earlier record of the same name, including one whose interfaces
                // were already loaded, so its addresses are queried again on next access.
                recordCache.put(hostname,
					new CachedHostRecord(hostname, phase, description,
							modifiedBy, lastModified, installed, updated,
							serialNumber, location, hardware, ansibleGroup,
		                    cacheRefresh.get()));
			}
        } catch (SQLException ex) {
        	ex.printStackTrace();
        	throw new ConfigDbClientException("Unable to retreieve information from hosts table");
        }
        
        // drop records that were not refreshed from the hosts table
        recordCache.entrySet().removeIf(item -> item.getValue().willExpire(currentTime));
        
        // The synchronized wrapper requires holding its lock while iterating a view, so a
        // concurrent reload cannot change the map during the copy.
        synchronized (recordCache) {
            return new HashSet<HostRecord>(recordCache.values());  // * return unmodifiable Set?
        }
	}
    
    @Override
	public boolean isPhysical(final String hostname) {
		return isPhysical(getHostRecord(hostname));
	}
	/**
	 * Only the negation of isVirtual, so a hypervisor with hardware vmh counts as physical.
	 */
	@Override
	public boolean isPhysical(final HostRecord host) {
    	return ! isVirtual(host);
	}
	/**
	 * Checks whether a host is a virtual machine
	 * @param  hostname
	 * @return boolean true if server is virtual machine
	 */
	@Override
	public boolean isVirtual(final String hostname) {
	    return isVirtual(getHostRecord(hostname));
	}
	/**
	 * Exact, case-sensitive match on virtual or singularity; a null hardware value throws
	 * NullPointerException.
	 */
	@Override
	public boolean isVirtual(final HostRecord host) {
		if (   host.getHardware().equals("virtual") 
			|| host.getHardware().equals("singularity")) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isHypervisor(final String hostname) {
	    return isHypervisor(getHostRecord(hostname));
	}
	@Override
	public boolean isHypervisor (final HostRecord host) {
		   if (host.getHardware().equals("vmh")) {
	    		return true;
	    	}
	    	return false;
	}
	
	/**
	 * Same as ubyte & 0xFF: byte -56 gives 256 - 56 = 200.
	 */
	private int byteToUnsignedInt(final byte ubyte) {
		if (ubyte < 0) {
			return (256 + ubyte);
		}
		return ubyte;
	}
	
	/**
	 * Parses the text in the given radix and folds it into a signed byte: 200 has bit 7 set, so it
	 * becomes (200 & 0x7F) | 0x80, the byte -56. Bad digits throw NumberFormatException.
	 */
	private static byte uintToByte(final String unsignedIntString, final int radix) {
		final int ubyte = Integer.parseInt(unsignedIntString, radix);
		if (ubyte > 127) {
		    return (byte) ((ubyte & 0x7F) | 0x80);
		}
		return (byte) (ubyte & 0x7F);
	}
	
	private static byte[] parseIpv4 (final String ipaddr) {
		final byte[] ret = new byte[4];
		int i = -1;
		final int[] octetStart = new int[5];
		
		try {
			octetStart[0]  = -1;
			octetStart[4]  = ipaddr.length();
	    	
			// A missing dot makes indexOf return -1, giving substring a bad range and a
			// StringIndexOutOfBoundsException; an extra dot leaves text like 4.5 in the last
			// piece, which fails to parse.
			for (i = 1; i < 4; i++) {
				octetStart[i] = ipaddr.indexOf('.', octetStart[i-1] + 1);
			}
		
			for (i=0; i < 4; i++) {
				ret[i] = uintToByte(ipaddr.substring(octetStart[i]+1, octetStart[i+1]), 10);
			}
		} catch (StringIndexOutOfBoundsException | NumberFormatException ex) { // * ArrayIndexOutOfBounds n/a
			// Prints where parsing stopped, then rethrows the same exception to the caller.
			System.err.printf("While processesing '%s': octetStart[%d]\n", ipaddr, i );
			System.err.printf("octetStart: [ %d, %d, %d, %d, %d ]\n", 
					octetStart[0], octetStart[1], octetStart[2], octetStart[3], octetStart[4] );
			throw ex;
		}
    	return ret;
	}
	
	/**
	 * Expands the words to exactly eight first, then splits each word into a high and a low byte
	 * of the 16-byte result.
	 */
	private static byte[] parseIpv6 (final String ipaddr) {
		int zero;
        
		final byte[] ret = new byte[16];
		final String[] hexWords = new String[8];
		int i  = 0, 
			j2 = 0;
		
		try {
			// The limit of 8 lets all eight words of a full address stand apart.
			final String[] words = ipaddr.split(":", 8);
			// Words missing from eight; the empty word itself is added back by the increment in
			// the loop. A "::" at either end splits off one more empty word, which stands for no
			// word of its own.
			zero = 8 - words.length + (ipaddr.startsWith("::") ? 1 : 0) + (ipaddr.endsWith("::") ? 1 : 0);
	
			// expand an empty word ("::") into the missing zero words
			for (i=0; i < 8; ) {
				// For fe80::1 the words are fe80, empty and 1, so zero starts at 5; the empty word
				// raises it to 6 and fills hexWords 1 to 6, and 1 lands in hexWords 7.
				if (words[j2].isEmpty()) {
					zero++;
					// This loop leaves zero at -1, so for ::1 the second empty word's increment
					// brings it only to 0 and it adds nothing.
					while (zero-- > 0) {
						hexWords[i++] = words[j2];
					}
					j2++;
				} else {
					hexWords[i++] = words[j2++];
				}
			}			
			
			for (i=0, j2=0; i < 8; i++, j2 += 2) {
				// The text length decides the split: fe80 gives 0xfe and 0x80, abc gives 0x0a and
				// 0xbc, an empty word gives two zeros, and a word of one or two digits gets a zero
				// high byte.
				switch (hexWords[i].length()) {
					case 0: 
						ret[j2]    = 0;
						ret[j2 +1] = 0;
						break;
					case 3: 
						ret[j2]    = uintToByte(hexWords[i].substring(0,1), 16);
						ret[j2 +1] = uintToByte(hexWords[i].substring(1), 16);
						break;
					case 4:
						ret[j2]    = uintToByte(hexWords[i].substring(0,2), 16);
						ret[j2 +1] = uintToByte(hexWords[i].substring(2), 16);
						break;
					default:
						ret[j2]    = 0;
						ret[j2 +1] = uintToByte(hexWords[i], 16);
						break;				
				}
			}
		} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException | NumberFormatException ex) {
			System.err.printf("While processesing '%s': hexWords[%d]\n", ipaddr, i );
			System.err.printf("hexWords: [ %s, %s, %s, %s, %s, %s, %s, %s ]\n", 
					hexWords[0], hexWords[1], hexWords[2], hexWords[3], 
					hexWords[4], hexWords[5], hexWords[6], hexWords[7] );
			throw ex;
		}
        return ret;
	}
	
	/**
	 * Runs one query for the record's hostname and fills its three maps by interface name. Rows
	 * without a name are skipped, and a name on two rows keeps the later row's values. Closing the
	 * statement also closes its result set.
	 */
	private static void initializeInterfaces (Connection conn, CachedHostRecord record) 
			throws SQLException, UnknownHostException {
		try (PreparedStatement interfaceStatement = conn.prepareStatement(sqlOneHostInterfaces)) {
			interfaceStatement.setString(1, record.hostname);
			interfaceStatement.execute();
		
			ResultSet hostInterfaces = interfaceStatement.getResultSet();
			hostInterfaces.beforeFirst();
			while (hostInterfaces.next()) {
				final   String name   = hostInterfaces.getString("interface");
				final   String ipv4   = hostInterfaces.getString("ipv4");
				final   String ipv6   = hostInterfaces.getString("ipv6");
				final String lladdr = hostInterfaces.getString("mac");
				try {
					if ((name != null) && (! name.isEmpty())) {
						if ((ipv4 != null) && (! ipv4.isEmpty())) {
							// getByAddress with a host string does no name lookup; it throws
							// UnknownHostException only for a byte array of illegal length, and
							// parseIpv4 always returns four bytes.
							final InetAddress inet = InetAddress.getByAddress(ipv4, ConfigDbReadOnlyImpl.parseIpv4(ipv4));
							record.ipv4Addresses.put(name, inet);
						}
						if ((ipv6 != null) && (! ipv6.isEmpty())) {
							// The hostname argument is the literal address text, so no DNS lookup is
							// done; a negative scope id leaves the address without a scope.
							final Inet6Address inet6 = Inet6Address.getByAddress(ipv6, ConfigDbReadOnlyImpl.parseIpv6(ipv6), -1);
							record.ipv6Addresses.put(name, inet6);
						}
						if ((lladdr != null) && (! lladdr.isEmpty())) {
							record.linklayerAddresses.put(name, lladdr);  // * MAC addr; no use, yet
						}
					}

				} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException | NumberFormatException ex) {
					// Logs the whole row and rethrows; these exceptions are unchecked, so they
					// leave the address getters past their catches.
					System.err.printf("byte conversion error while processing record for\n\thostname: '%s'\n\tinterface: '%s'\n\tipv4: '%s'\n\tipv6: '%s'\n\tlink: '%s'\n",
							record.hostname, name, ipv4, ipv6, lladdr);
					throw ex;
				}
			}

		}
	}
	
	
	
	/**
	 * Returns a set of IP addresses belonging to the clusternet interface, if any
	 * @param  hostname
	 * @return Set < InetAddress > 
	 */
	@Override
	public Set<InetAddress> getClusternetAddresses(final String hostname) {
		return getClusternetAddresses(getHostRecord(hostname));
	}

	@Override
	public Set<InetAddress> getClusternetAddresses(final HostRecord host) {
		final HashSet<InetAddress> clusternet = new HashSet<InetAddress>(4);
		
		for (final InetAddress inet : host.getIpv4Addresses()) {
			final byte[] octet = inet.getAddress();	    
			
			if (byteToUnsignedInt(octet[0]) == 10) {   //    10.1.0.0/16 && 10.2.0.0/16
	        	if ((byteToUnsignedInt(octet[1]) == 1) || (byteToUnsignedInt(octet[1]) == 2)) {
					clusternet.add(inet);
				}
			}
		}
		return clusternet;
	}
	@Override
	public Set<InetAddress> getHelixnetAddresses(final String hostname) {
		// * instead, getHostRecord().getIpv4Addresses() and boolean filter
		return getHelixnetAddresses(getHostRecord(hostname));
	}
	@Override
	public Set<InetAddress> getHelixnetAddresses(final HostRecord host) {
		final HashSet<InetAddress> helixnet = new HashSet<InetAddress>(4);
		
		for (final InetAddress inet : host.getIpv4Addresses()) {
			final byte[] octet = inet.getAddress();	    
			
			if (    (byteToUnsignedInt(octet[0]) == 128)
				 && (byteToUnsignedInt(octet[1]) == 231)) {
	        	if (    (byteToUnsignedInt(octet[3]) == 2)
	        		 || (byteToUnsignedInt(octet[3]) == 3)) {
					helixnet.add(inet);
				}
			}
		}
		return helixnet;
	}
	
	
	/**
	 * Returns the host description
	 * @param  hostname
	 * @return String description 
	 */
	@Override
	public String getDescription(final String hostname) {
		return getDescription(getHostRecord(hostname));
	}	
	@Override
	public String getDescription(final HostRecord host) {
		return host.getDescription();
	}
	
	/**
	 * A missing or expired record reloads the whole hosts table, not just this host. The name is
	 * then looked up again and may still be absent, giving null, which the String overloads hand
	 * on to their HostRecord counterparts.
	 */
	@Override
	public HostRecord getHostRecord(final String hostname) {
		final CachedHostRecord record = recordCache.get(hostname);
		if (record == null || record.willExpire(System.currentTimeMillis())) {
			getHostRecords();
		}
		return recordCache.get(hostname);
	}
	
	@Override
	public Phase getPhase(final String hostname) {
		return getPhase(getHostRecord(hostname));
	}
	@Override
	public Phase getPhase(final HostRecord host) {
		return host.getPhase();
	}
	
	@Override
	public Date getLastModified(final String hostname)	{
		return getLastModified(getHostRecord(hostname));
	}
	@Override
	public Date getLastModified(final HostRecord host) {
		return host.getLastModified();
	}
	
	@Override
	public String getModifiedBy(final String hostname)  {
		return getModifiedBy(getHostRecord(hostname));
	}
	@Override
	public String getModifiedBy(final HostRecord host){
		return host.getModifiedBy();
	}
	
	@Override
	public Date getInstalledDate(final String hostname) {
		return getInstalledDate(getHostRecord(hostname));
	}
	@Override
	public Date getInstalledDate(final HostRecord host) {
		return host.getInstalled();
	}
	
	@Override
	public Date getUpdatedDate(final String hostname)	{
		return getUpdatedDate(getHostRecord(hostname));
	}
	@Override
	public Date getUpdatedDate(final HostRecord host)	{
		return host.getUpdated();
	}
	
	@Override
	public String getSerialNumber(final String hostname) {
		return getSerialNumber(getHostRecord(hostname));
	}
	@Override
	public String getSerialNumber(final HostRecord host) {
		return host.getSerialNumber();
	}
	
	@Override
	public String getRackLocation(final String hostname) {
		return getRackLocation(getHostRecord(hostname));
	}
	@Override
	public String getRackLocation(final HostRecord host) {
		return host.getLocation();
	}
	
	@Override
	public String getHardware(final String hostname)	{
		return getHardware(getHostRecord(hostname));
	}
	@Override
	public String getHardware(final HostRecord host)	{
		return host.getHardware();
	}
		

	/**
	 * Like every add, update, remove, retire and set method here, this throws at once and never
	 * touches the database.
	 */
	@Override
	public void updateLinkLayerAddress(final HostRecord record, final String interfaceName,
			final String lladdr) {
		throw new UnimplementedException();
	}

	@Override
	public void addIpv4Address(final HostRecord record, final String interfaceName,
			final String lladdr, final String ipv4) {
		throw new UnimplementedException();
	}
	
	@Override
	public void addIpv6Address(final HostRecord record, final String interfaceName,
			final String lladdr, final String ipv6) {
		throw new UnimplementedException();
	}
	
	@Override
	public void updateIpv4Address(final HostRecord record, final String interfaceName,
			final String ipv4) {
		throw new UnimplementedException();
	}
	
	@Override
	public void updateIpv6Address(final HostRecord record, final String interfaceName,
			final String ipv6) {
		throw new UnimplementedException();		
	}
	
	@Override
	public void removeIpv4Address(final HostRecord record, final String interfaceName,
			final String ipv4) {
		throw new UnimplementedException();
	}
	@Override 
	public void removeIpv6Address(final HostRecord record, final String interfaceName,
			final String ipv6) {
		throw new UnimplementedException();
	}
	
	@Override
	public void retireHost(final HostRecord host) {
		throw new UnimplementedException();
	}
	/**
	 * Queries the retired table on every call with no caching, after checking the connection; a
	 * hostname on several rows keeps the last row's address.
	 */
	@Override
	public Map<String, String> getRetiredHosts() {
        final Map<String, String> ret = new HashMap<String, String>();
        String hostname, ipv4;
        checkConn(conn);
        try (final Statement stmt = conn.createStatement();
    			final ResultSet retired = stmt.executeQuery(sqlAllRetiredHosts)) {
    		
    		retired.beforeFirst();
    		while (retired.next()) {
    			hostname = retired.getString("hostname");
    			ipv4 = retired.getString("ipv4");
                ret.put(hostname, ipv4);		    			
    		}
        } catch (SQLException ex) {
        	ex.printStackTrace();
        	throw new ConfigDbClientException("Unable to retreive listing of retiredHosts");
        }
        
        return ret;
	}
	@Override
	public boolean isRetiredHost(final String hostname) {
		return getRetiredHosts().containsKey(hostname);
	}
	/**
	 * Compares the stored address text as written, not a parsed address, and like isRetiredHost
	 * runs the full query each time.
	 */
	@Override
	public boolean isRetiredIp(final String ipv4) {
		return getRetiredHosts().containsValue(ipv4);
	}
	
	@Override
	public Set<String> getAnsibleGroups(final String hostname) {
		return getAnsibleGroups(getHostRecord(hostname));
	}
	
	/**
	 * Splits on commas without trimming: web, db gives web and " db", and an empty group string
	 * gives a set holding one empty string.
	 */
	@Override
	public Set<String> getAnsibleGroups(final HostRecord host) {
        final Set<String> tokens = new HashSet<String>();
        for (final String t : host.getAnsibleGroup().split(",")) {
            tokens.add(t);
        }
        
        return tokens;
	}
	
	@Override
	public void setPhase(final HostRecord host, final Phase phase) {
		throw new UnimplementedException();
	}

	@Override
	public void setDescription(final HostRecord host, final String description) {
		throw new UnimplementedException();
	}
	
	@Override
	public void setInstalledDate(final HostRecord host, final long installed) {
		throw new UnimplementedException();
	}
	
	@Override
	public void setUpdatedDate(final HostRecord host, final long updated) {
		throw new UnimplementedException();
	}
	
	@Override
	public void setSerialNumber(final HostRecord host) {
		throw new UnimplementedException();
	}

	@Override
	public void setRackLocation(final HostRecord host, final String location) {
		throw new UnimplementedException();
	}

	@Override
	public void setHardware(final HostRecord host, final String hardware) {
		throw new UnimplementedException();
	}

}
