// Stand-in for the shop's API server, which cannot be had here: its application errors.
package stubserver;

/**
 * An application error: answered as HTTP 200 with this code and msg in the envelope, which the app
 * shows as a toast (or, for "400002", treats as an expired login).
 */
public class ApiError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final String code;

	public ApiError(String code, String msg) {
		super(msg);
		this.code = code;
	}

	/** A refused request ("400001") with the message the app shows. */
	public static ApiError bad(String msg) {
		return new ApiError(StubServer.BAD_REQUEST, msg);
	}
}
