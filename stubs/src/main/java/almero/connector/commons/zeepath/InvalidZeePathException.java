// Stand-in for the host SDK's malformed-path error.
package almero.connector.commons.zeepath;

public class InvalidZeePathException extends RuntimeException {
    public InvalidZeePathException(String message) {
        super(message);
    }
}
