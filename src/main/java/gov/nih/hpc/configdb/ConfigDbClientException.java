package gov.nih.hpc.configdb;

/**
 * The class {@code ConfigDbClientException} and its subclasses are a form of
 * {@code RuntimeException}.
 * 
 * <p>
 * A {@code ConfigDbClientException} is thrown when there is a catastrophic
 * error in config database client, like database being unavailable, connectivity
 * issues, broken schema and such.
 * 
 */
public class ConfigDbClientException extends RuntimeException {
	/**
	 * Unchecked, so database and connectivity failures can pass through ConfigDb methods, which
	 * declare no checked exceptions.
	 */
	public ConfigDbClientException() {
	}

	public ConfigDbClientException(String message) {
		super(message);
	}

	public ConfigDbClientException(Throwable cause) {
		super(cause);
	}

	public ConfigDbClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigDbClientException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
