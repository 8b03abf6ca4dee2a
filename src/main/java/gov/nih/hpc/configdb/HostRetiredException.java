package gov.nih.hpc.configdb;

/**
 * Exception for a requested host whose record has been removed by marked as retired
 */
@SuppressWarnings("serial")
public class HostRetiredException extends HostNotFoundException {

	public HostRetiredException() {	
	}
	public HostRetiredException(String message) {
		super(message);
	}
	public HostRetiredException(Throwable cause) {
		super(cause);
	}
	public HostRetiredException(String message, Throwable cause) {
		super(message, cause);
	}
	public HostRetiredException(String message, Throwable cause, 
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
