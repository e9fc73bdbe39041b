package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the form platform's result of one check of an operation: its messages. */
public class ValidateResult {
    private final List<OperateInfo> allErrorInfo = new ArrayList<>();

    public List<OperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
