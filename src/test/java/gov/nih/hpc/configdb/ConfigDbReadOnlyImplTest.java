/*
 * Checks the read-only client against a live database holding fixed test data, so every expected
 * host, address and date below comes from that data. Each test builds its own client through
 * client() or the factory, and none of them writes. Connection setup is covered, then lookups by
 * host name and by HostRecord, address filtering, retired hosts and Ansible groups. One test wraps
 * the JDBC connection in a proxy to check that every statement the client opens is closed again.
 */
package gov.nih.hpc.configdb;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Runs the read-only client against the MariaDB that .ci/run and the README set up, loaded with
 * src/test/resources/testdata.sql.
 */
public class ConfigDbReadOnlyImplTest {

	/**
	 * These three constants are shared with FreshCacheTest through client(), so changing them
	 * moves both test classes.
	 */
	static final String URL = "jdbc:mysql://localhost:3306/configdb?useSSL=false";
	static final String USER = "configdb_ro";
	static final String PASSWORD = "configdb_ro";

	/**
	 * Uses the two-argument getConfigDbClient, while connectsWithArgumentsOrSetters covers the
	 * setter path.
	 */
	static ConfigDb client() throws Exception {
		ConfigDbClientFactory factory = new ConfigDbClientFactory();
		factory.setUrl(URL);
		return factory.getConfigDbClient(USER, PASSWORD);
	}

	/**
	 * Collects into a set, so neither the order nor duplicates in the returned collection affect a
	 * comparison.
	 */
	private static Set<String> texts(Collection<? extends InetAddress> addresses) {
		Set<String> ret = new HashSet<String>();
		for (InetAddress inet : addresses) {
			ret.add(inet.getHostAddress());
		}
		return ret;
	}

	/** Each address's bytes as text, so that the IPv6 forms can be compared. */
	private static Set<String> bytes(Collection<? extends InetAddress> addresses) {
		Set<String> ret = new HashSet<String>();
		for (InetAddress inet : addresses) {
			ret.add(Arrays.toString(inet.getAddress()));
		}
		return ret;
	}

	/**
	 * A numeric literal is parsed without a name lookup, so "::a" gives sixteen bytes ending in
	 * 10, written in the same Arrays.toString form as the overload above.
	 */
	private static Set<String> bytes(String... addresses) throws Exception {
		Set<String> ret = new HashSet<String>();
		for (String address : addresses) {
			ret.add(Arrays.toString(InetAddress.getByName(address).getAddress()));
		}
		return ret;
	}

	private static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	/**
	 * The instanceof check ties the factory to the read-only implementation; the second half
	 * reaches the same database through the setters and the no-argument getter.
	 */
	@Test
	public void connectsWithArgumentsOrSetters() throws Exception {
		assertTrue(client() instanceof ConfigDbReadOnlyImpl);

		ConfigDbClientFactory factory = new ConfigDbClientFactory();
		factory.setUrl(URL);
		factory.setUser(USER);
		factory.setPassword(PASSWORD);
		assertTrue(factory.getConfigDbClient().getHostNames().contains("cn0001"));
	}

	/**
	 * The test passes only if a SQLException, or a subclass of it, escapes the factory call.
	 */
	@Test(expected = SQLException.class)
	public void wrongPasswordThrowsSQLException() throws Exception {
		ConfigDbClientFactory factory = new ConfigDbClientFactory();
		factory.setUrl(URL);
		factory.getConfigDbClient(USER, "wrong");
	}

	/**
	 * Requires exactly these five hosts, and a lookup of an unknown name must return null rather
	 * than throw.
	 */
	@Test
	public void listsHostsAndRecords() throws Exception {
		ConfigDb db = client();
		Set<String> all = set("cn0001", "cn0002", "vm01", "sing01", "vmh01");
		assertEquals(all, db.getHostNames());

		Set<String> recordNames = new HashSet<String>();
		for (HostRecord record : db.getHostRecords()) {
			recordNames.add(record.getHostname());
		}
		assertEquals(all, recordNames);

		assertEquals("vm01", db.getHostRecord("vm01").getHostname());
		assertNull(db.getHostRecord("nohost"));
	}

	/**
	 * The record overloads must give the same answers as the name overloads, and for cn0002 each
	 * of the three date getters returns null.
	 */
	@Test
	public void readsAttributesByNameAndByRecord() throws Exception {
		ConfigDb db = client();
		assertEquals(Phase.PHASE3_BUY_IN, db.getPhase("cn0001"));
		assertEquals("compute node", db.getDescription("cn0001"));
		assertEquals("alice", db.getModifiedBy("cn0001"));
		assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), db.getLastModified("cn0001"));
		assertEquals(Timestamp.valueOf("2025-06-07 08:09:10"), db.getInstalledDate("cn0001"));
		assertEquals(Timestamp.valueOf("2026-02-03 04:05:06"), db.getUpdatedDate("cn0001"));
		assertEquals("SN0001", db.getSerialNumber("cn0001"));
		assertEquals("B2-R14-U7", db.getRackLocation("cn0001"));
		assertEquals("dell-r640", db.getHardware("cn0001"));

		HostRecord record = db.getHostRecord("cn0002");
		assertEquals(Phase.PHASE2, db.getPhase(record));
		assertEquals("second node", db.getDescription(record));
		assertEquals("bob", db.getModifiedBy(record));
		assertNull(db.getLastModified(record));
		assertNull(db.getInstalledDate(record));
		assertNull(db.getUpdatedDate(record));
		assertEquals("SN0002", db.getSerialNumber(record));
		assertEquals("B2-R15-U1", db.getRackLocation(record));
		assertEquals("hp-dl360", db.getHardware(record));

		assertEquals(Phase.SERVICE_NODE, db.getPhase("sing01"));
		assertEquals(Phase.B1, db.getPhase("vmh01"));
	}

	/**
	 * vmh01 is both physical and a hypervisor, while sing01 is virtual and not physical.
	 */
	@Test
	public void classifiesPhysicalVirtualAndHypervisorHosts() throws Exception {
		ConfigDb db = client();
		assertTrue(db.isPhysical("cn0001"));
		assertFalse(db.isVirtual("cn0001"));
		assertTrue(db.isVirtual("vm01"));
		assertTrue(db.isVirtual(db.getHostRecord("sing01")));
		assertFalse(db.isPhysical("sing01"));
		assertTrue(db.isPhysical("vmh01"));
		assertTrue(db.isHypervisor(db.getHostRecord("vmh01")));
		assertFalse(db.isHypervisor("cn0001"));
	}

	@Test
	public void readsAddressesAndFiltersClusternetAndHelixnet() throws Exception {
		ConfigDb db = client();
		HostRecord cn0001 = db.getHostRecord("cn0001");
		assertEquals(set("10.1.200.7", "128.231.9.2"), texts(cn0001.getIpv4Addresses()));

		// The full eight-word form and "::" in the middle or at either end must give their right
		// bytes.
		assertEquals(bytes("fe80::1", "2001:db8::5"), bytes(cn0001.getIpv6Addresses()));
		// "::a" has the gap at the start and "2001:db8:1::" at the end.
		assertEquals(bytes("::a", "2001:db8:1::"), bytes(db.getHostRecord("cn0002").getIpv6Addresses()));

		assertEquals(set("10.1.200.7"), texts(db.getClusternetAddresses("cn0001")));
		assertEquals(set("128.231.9.2"), texts(db.getHelixnetAddresses(cn0001)));
		// cn0002 also holds 10.3.x.x, 128.231.x.4 and 128.232.x.2, which belong to neither.
		assertEquals(set("10.2.0.5"), texts(db.getClusternetAddresses(db.getHostRecord("cn0002"))));
		assertEquals(set("128.231.200.3"), texts(db.getHelixnetAddresses("cn0002")));
		assertTrue(db.getClusternetAddresses("vm01").isEmpty());
	}

	/**
	 * Builds CachedHostRecord directly, with only a host name, a zero and a statement over the
	 * interfaces table. IPv6 parsing is therefore tested without going through the client.
	 */
	@Test
	public void otherVersionRecordParsesIpv6Addresses() throws Exception {
		PreparedStatement interfaces = DriverManager.getConnection(URL, USER, PASSWORD)
				.prepareStatement("SELECT * FROM interfaces WHERE hostname = ?");
		HostRecord cn0001 = new CachedHostRecord("cn0001", null, null, null, null, null, null, null, null,
				null, null, 0, interfaces);
		assertEquals(bytes("fe80::1", "2001:db8::5"), bytes(cn0001.getIpv6Addresses()));
		HostRecord cn0002 = new CachedHostRecord("cn0002", null, null, null, null, null, null, null, null,
				null, null, 0, interfaces);
		assertEquals(bytes("::a", "2001:db8:1::"), bytes(cn0002.getIpv6Addresses()));
	}

	/**
	 * The proxy hands every call on to the real connection and records any Statement it returns,
	 * whichever method created it.
	 */
	@Test
	public void closesItsStatements() throws Exception {
		final Connection real = DriverManager.getConnection(URL, USER, PASSWORD);
		final List<Statement> opened = new ArrayList<Statement>();
		Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					Object ret = method.invoke(real, args);
					if (ret instanceof Statement) {
						opened.add((Statement) ret);
					}
					return ret;
				});
		// Built straight from the proxied connection, bypassing the factory, so every statement
		// the client opens passes through the proxy.
		ConfigDb db = new ConfigDbReadOnlyImpl(conn);
		db.getHostRecords();
		// Reading addresses on the record means any statements it opens on this connection are
		// checked as well.
		db.getHostRecord("cn0001").getIpv4Addresses();
		db.getRetiredHosts();
		for (Statement stmt : opened) {
			assertTrue(stmt.isClosed());
		}
	}

	/**
	 * Retired hosts map each name to one address, and the address of a live host is not reported
	 * as retired.
	 */
	@Test
	public void listsRetiredHostsAndAddresses() throws Exception {
		ConfigDb db = client();
		Map<String, String> retired = new HashMap<String, String>();
		retired.put("old01", "10.1.9.9");
		retired.put("old02", "128.231.9.99");
		assertEquals(retired, db.getRetiredHosts());
		assertTrue(db.isRetiredHost("old01"));
		assertFalse(db.isRetiredHost("cn0001"));
		assertTrue(db.isRetiredIp("128.231.9.99"));
		assertFalse(db.isRetiredIp("10.1.200.7"));
	}

	/**
	 * The groups are compared as sets, so their order is not checked.
	 */
	@Test
	public void splitsAnsibleGroups() throws Exception {
		ConfigDb db = client();
		assertEquals(set("compute", "gpu"), db.getAnsibleGroups("cn0001"));
		assertEquals(set("hypervisors"), db.getAnsibleGroups(db.getHostRecord("vmh01")));
	}

	/**
	 * A real record is passed, so the exception can only come from the write call and not from the
	 * lookup.
	 */
	@Test(expected = UnimplementedException.class)
	public void writeCallThrowsUnimplemented() throws Exception {
		ConfigDb db = client();
		db.setPhase(db.getHostRecord("cn0001"), Phase.B1);
	}
}
