package gov.nih.hpc.configdb;

/**
 * Exception for a ConfigDb method that this client does not implement, such as a write call
 * on the read-only client
 */
@SuppressWarnings("serial")
public class UnimplementedException extends ConfigDbClientException {

	/**
	 * Takes no message or cause; the type alone tells the caller the call is unsupported.
	 */
	public UnimplementedException() {
	}

}
