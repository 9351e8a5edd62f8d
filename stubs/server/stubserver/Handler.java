// Stand-in for the shop's API server, which cannot be had here: the shape of one call's code.
package stubserver;

/**
 * One call of the stand-in server. It returns the payload that goes under data.data (any value
 * Gson can write, or a JsonElement), a {@link StubServer.Reply} for extra top-level keys, or a
 * {@link StubServer.Raw} for a non-JSON answer; it throws {@link ApiError} for an application error.
 */
public interface Handler {
	Object handle(Request req) throws Exception;
}
