package kd.bos.entity.operate.result;

/** Stand-in for the form platform's message of an operation's check. */
public class OperateInfo {
    private final String message;

    public OperateInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
