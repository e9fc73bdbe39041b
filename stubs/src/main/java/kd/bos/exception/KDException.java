package kd.bos.exception;

/** Stand-in for the form platform's exception with an error code. */
public class KDException extends RuntimeException {
    public KDException(ErrorCode code, Object... args) {
        super(code.getMessage());
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(code.getMessage(), cause);
    }

    protected KDException(String message) {
        super(message);
    }
}
