package gov.nih.hpc.configdb;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Builds ConfigDb clients over a JDBC connection. Set the URL and credentials before requesting a
 * client; each request opens a new connection.
 */
public final class ConfigDbClientFactory {

	private Class<Driver> jdbcDriver;
	private Class<ConfigDb> configDbImpl;
	/**
	 * Holds the lookup failure from the constructor so that it surfaces when a client is
	 * requested.
	 */
	private ClassNotFoundException swallowedException=null;

	private String databaseUrl;
	private Properties info = new Properties();


	@SuppressWarnings("unchecked")
	public ConfigDbClientFactory() {
		try {
			jdbcDriver = (Class<Driver>) Class.forName("com.mysql.jdbc.Driver");
			// The implementation is loaded by name, so it is chosen at run time rather than linked
			// at compile time.
			configDbImpl = (Class<ConfigDb>)Class.forName("gov.nih.hpc.configdb.ConfigDbReadOnlyImpl");
		} catch (ClassNotFoundException e) {
			swallowedException=e;
		}
	}

	
	public void setUrl(String url) { this.databaseUrl=url; }
	public void setUser(String user) { info.put("user", user); }
	public void setPassword(String password) { info.put("password",password); }
	
	
	/**
	 * @param username Expect to provide user name that has read only privileges against config db.
	 * @param password password
	 * @return ConfigDb client implementation
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	public ConfigDb getConfigDbClient(String username,String password) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// TODO undesired side effect of modifying internal state.
		info.put("user", username);
		// These values overwrite any set through setUser or setPassword and remain for later calls
		// of the no-argument getConfigDbClient.
		info.put("password",password);
		return getConfigDbClient();
	}

	/**
	 * @return ConfigDb client implementation
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	public ConfigDb getConfigDbClient() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// A class missing at construction time is held until now, so creating the factory never
		// fails; every call to this method rethrows that same exception instance.
		if (swallowedException!=null) {
			throw swallowedException;
		}
		// Instantiating the driver class runs its static initializer, which is how older drivers
		// register with DriverManager; without this, getConnection below may find no driver for
		// the URL.
		jdbcDriver.newInstance();
		// The URL must be set through setUrl first; a null URL is passed straight to
		// DriverManager. The user and password come from the shared properties.
		Connection conn = DriverManager.getConnection(databaseUrl, info);
		// The implementation is expected to declare a public constructor taking a single
		// Connection; if it does not, or the constructor throws, the opened connection is closed.
		try {
			return configDbImpl.getConstructor(Connection.class).newInstance(conn);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			conn.close();
			throw ex;
		}
	}

}
