/*
 * Holds one host's configuration fields, fixed at construction, with an expiry time, and fetches
 * the host's interface addresses from the database only when first asked. The first call to either
 * address getter binds this hostname to the prepared statement passed in, parses each row's IPv4
 * and IPv6 text into bytes by hand, and fills maps keyed by interface name. A flag set after a
 * successful load stops later calls from querying again. Both getters are synchronized on the
 * record, so concurrent callers see one load. willExpire compares the expiry with a time the
 * caller supplies.
 */
package gov.nih.hpc.configdb;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CachedHostRecord implements HostRecord {
	private final String		hostname;
	private final Phase			phase;
	private final String		description;
	private final String		modifiedBy;
	private final Timestamp		lastModified;
	private final Timestamp		installed;
	private final Timestamp		updated;
	private final String		serialNumber;
	private final String		location;
	private final String		hardware;
	private final String		ansibleGroup;

	private final Map<String,InetAddress>		ipv4Addresses;
	private final Map<String,Inet6Address>		ipv6Addresses;
	private final Map<String,String>			linklayerAddresses;
	/**
	 * Set only after a load finishes. After a failure it stays false, so the next call runs the
	 * query again, and rows stored before the failure are overwritten by key.
	 */
	private boolean				interfacesInitialized;
	private final PreparedStatement		interfaceStatement;

	private final long			expires;

	CachedHostRecord(String hostname, Phase phase, String description, String modifiedBy, 
			Timestamp lastModified, Timestamp installed, Timestamp updated, 
			String serialNumber, String location, String hardware, String ansibleGroup, long expires,
			PreparedStatement interfaceStatement) {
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

		this.interfaceStatement = interfaceStatement;
		interfacesInitialized = false;
		ipv4Addresses = new HashMap<>(8);
		ipv6Addresses = new HashMap<>(8);
		linklayerAddresses = new HashMap<>(8);
	}

	/**
	 * For inputs 0 to 255 the result has the same bit pattern as the unsigned value. For example
	 * "200" has bit 7 set, gives (200 & 0x7f) | 0x80, and is stored as the signed byte -56.
	 */
	private byte uintToByte(String unsignedIntString, int radix)
	{
		int ubyte = Integer.parseInt(unsignedIntString, radix);
		if (ubyte > 0x007f) {
			return (byte)((ubyte & 0x7f) | 0x80);
		} else {
			return (byte)(ubyte & 0x007f);
		}
	}

	private byte[] parseIpv4(String ipaddr) {
		byte[]		ret = new byte[4];
		int			i = -1;

		int[]		octetStart = new int[5];

		try {
			octetStart[0] = -1;
			octetStart[4] = ipaddr.length();

			for (i = 1; i < 4; ++i) {
				octetStart[i] = ipaddr.indexOf('.', octetStart[i - 1] + 1);
			}
			for (i = 0; i < 4; ++i) {
				ret[i] = uintToByte(ipaddr.substring(octetStart[i] + 1, octetStart[i + 1]), 10);
			}
			return ret;
		} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
			// A missing dot makes indexOf return -1, so a later substring or parse fails. The
			// indexes are logged to stderr and the exception is rethrown unchanged.
			System.err.printf("While processesing '%s' for %s octetStart[%d]\n", ipaddr, hostname, i);
			System.err.printf("octetStart: [ %d, %d, %d, %d, %d ]\n", 
				octetStart[0], octetStart[1], octetStart[2], octetStart[3], octetStart[4]);
			throw e;
		}
	}

	private byte[] parseIpv6(String ipaddr) {
		byte[]		ret = new byte[16];
		String[]	hexWords = new String[8];
		int			i = 0;			/* word index */
		int			j = 0;			/* byte index */

		try {
			String[]	words = ipaddr.split(":", 8);
			// The count of words that "::" has to stand for. In "fe80::1" the split gives three
			// words, so zero is 5. The ++zero below allows for the empty word itself, filling 6
			// slots: fe80, six empty words, then 1. A "::" at either end splits off one more empty
			// word, which stands for no word of its own.
			int			zero = 8 - words.length + (ipaddr.startsWith("::") ? 1 : 0) + (ipaddr.endsWith("::") ? 1 : 0);

			/* Expand any :: and put results in hexWords. */
			while (i < 8) {
				if (!words[j].isEmpty()) {
					hexWords[i++] = words[j++];
				} else {
					// The first empty word is the "::" gap and fills zero + 1 slots with empty
					// strings. The loop leaves zero at -1, so the second empty word of a leading
					// or trailing "::" fills nothing. For "::1" the seven empty slots come first,
					// then "1".
					++zero;
					while (zero-- > 0) {
						hexWords[i++] = words[j];
					}
					++j;
				}
			}
	
			/* Convert hex words to bytes */
			i = 0;
			// Each word becomes two bytes, high byte first. A three-digit word such as "abc" gives
			// 0x0a and 0xbc. Words of one or two digits fall to default with a zero high byte.
			// Empty gap words give two zero bytes.
			for (j = 0;i < 8;++i) {
				switch(hexWords[i].length()) {
				case 0:
					ret[j] = 0;
					ret[j + 1] = 0;
					break;
				case 3:
					ret[j] = uintToByte(hexWords[i].substring(0,1), 16);
					ret[j + 1] = uintToByte(hexWords[i].substring(1), 16);
					break;
				case 4:
					ret[j] = uintToByte(hexWords[i].substring(0,2), 16);
					ret[j + 1] = uintToByte(hexWords[i].substring(2), 16);
					break;
				default:
					ret[j] = 0;
					ret[j + 1] = uintToByte(hexWords[i], 16);
					break;
				}

				j += 2;
			}

		} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
			System.err.printf("While processesing '%s' for %s hexWords[%d]\n", ipaddr, hostname, i);
			System.err.printf("hexWords: [ %s, %s, %s, %s, %s, %s, %s, %s ]\n", 
				hexWords[0], hexWords[1], hexWords[2], hexWords[3], 
				hexWords[4], hexWords[5], hexWords[6], hexWords[7]);
			throw e;
		}
		
		return ret;
	}

	/**
	 * A row whose interface name is null or empty is skipped. A later row with the same name
	 * replaces the earlier entry in each map. Passing the text as the host name to getByAddress
	 * avoids a DNS lookup.
	 */
	private void initializeInterfaces() throws SQLException, UnknownHostException {
		interfaceStatement.setString(1, hostname);
		interfaceStatement.execute();
		ResultSet		hostInterfaces = interfaceStatement.getResultSet();
		hostInterfaces.beforeFirst();
		while (hostInterfaces.next()) {
			String name = hostInterfaces.getString("interface");
			String ipv4 = hostInterfaces.getString("ipv4");
			String ipv6 = hostInterfaces.getString("ipv6");
			String lladdr = hostInterfaces.getString("mac");

			if (name != null && !name.isEmpty()) {
				if (ipv4 != null && !ipv4.isEmpty()) {
					InetAddress inet = InetAddress.getByAddress(ipv4, parseIpv4(ipv4));
					ipv4Addresses.put(name, inet);
				}

				if (ipv6 != null && !ipv6.isEmpty()) {
					// A negative scope id leaves the address without a scope.
					Inet6Address inet6 = Inet6Address.getByAddress(ipv6, parseIpv6(ipv6), -1);
					ipv6Addresses.put(name, inet6);
				}

				if (lladdr != null && !lladdr.isEmpty()) {
					linklayerAddresses.put(name, lladdr);
				}
			}
		}
	}

	/**
	 * Either getter triggers the one shared load, so afterwards both return from the filled maps.
	 * The result is the map's values view. Only UnknownHostException and SQLException are wrapped.
	 * A NumberFormatException from the parsers propagates as it is.
	 */
	@Override
	public synchronized Collection<InetAddress> getIpv4Addresses() {
		if (!interfacesInitialized) {
			try {
				initializeInterfaces();
				interfacesInitialized = true;
			} catch (UnknownHostException e) {
				throw new ConfigDbClientException("Unable to parse IPv4 address for " + hostname);
			} catch (SQLException e) {
				throw new ConfigDbClientException("Unable to retrieve IPv4 addresses from database for " + hostname);
			}
		}

		return ipv4Addresses.values();
	}

	@Override
	public synchronized Collection<Inet6Address> getIpv6Addresses() {
		if (!interfacesInitialized) {
			try {
				initializeInterfaces();
				interfacesInitialized = true;
			} catch (UnknownHostException e) {
				throw new ConfigDbClientException("Unable to parse IPv6 address for " + hostname);
			} catch (SQLException e) {
				throw new ConfigDbClientException("Unable to retrieve IPv6 addresses from database for " + hostname);
			}
		}

		return ipv6Addresses.values();
	}

	/**
	 * Expiry is strict: with expires at 1000, a time of 1000 gives false and a time of 1001 gives
	 * true.
	 */
	boolean willExpire(long timestampMillisec) {
		if (this.expires < timestampMillisec) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These getters return the constructor's values as held. The Timestamp objects are handed out
	 * directly, not copied.
	 */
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
