/*
 * Starts successful, with empty id and check-result lists and no message.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the form platform's result of an operation: success and the ids it worked on. */
public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
