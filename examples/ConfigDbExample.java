import java.util.Map;
import java.util.TreeSet;

import gov.nih.hpc.configdb.ConfigDb;
import gov.nih.hpc.configdb.ConfigDbClientFactory;

/**
 * Prints every host in ConfigDB with its phase, hardware, kind and cluster addresses, then the
 * retired hosts. Arguments: JDBC URL, user, password.
 */
public class ConfigDbExample {

	/**
	 * Arguments are read by position, so fewer than three throws ArrayIndexOutOfBoundsException
	 * before any connection is made.
	 */
	public static void main(String[] args) throws Exception {
		ConfigDbClientFactory factory = new ConfigDbClientFactory();
		factory.setUrl(args[0]);
		factory.setUser(args[1]);
		factory.setPassword(args[2]);
		ConfigDb db = factory.getConfigDbClient();

		// Copying into a TreeSet prints hosts in name order, whatever order getHostNames returns.
		for (String host : new TreeSet<String>(db.getHostNames())) {
			System.out.printf("%s: phase %s, hardware %s, virtual %b, hypervisor %b, clusternet %s, helixnet %s%n",
					host, db.getPhase(host), db.getHardware(host), db.isVirtual(host),
					db.isHypervisor(host), db.getClusternetAddresses(host), db.getHelixnetAddresses(host));
		}
		for (Map.Entry<String, String> retired : db.getRetiredHosts().entrySet()) {
			System.out.printf("retired %s: %s%n", retired.getKey(), retired.getValue());
		}
	}
}
