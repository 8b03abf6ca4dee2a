/*
 * Signals a requested host with no record in ConfigDB; the no-argument constructor relies on the
 * superclass default, and the other four hand their arguments unchanged to
 * ConfigDbClientException.
 */
package gov.nih.hpc.configdb;

/**
 * Exception for a requested host that has no record in ConfigDB
 */
@SuppressWarnings("serial")
public class HostNotFoundException extends ConfigDbClientException {

	public HostNotFoundException() {
	}
	public HostNotFoundException(String message) {
		super(message);
	}
	public HostNotFoundException(Throwable cause) {
		super(cause);
	}
	public HostNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	public HostNotFoundException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
