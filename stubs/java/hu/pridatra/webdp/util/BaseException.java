// Stand-in for the webdp platform: the platform's runtime exception.
package hu.pridatra.webdp.util;

public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String messageUniv, Object[] args) {
        super(messageUniv);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
