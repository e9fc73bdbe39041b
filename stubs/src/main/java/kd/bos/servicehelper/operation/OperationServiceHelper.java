package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Out;
import kd.bos.stub.Store;

/**
 * Stand-in for the form platform's operation service: save, submit and submit-and-audit store the
 * rows (giving them ids); other operations do nothing. Each run is shown.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : rows) {
            if ("save".equals(operateKey) || "submit".equals(operateKey) || "submitandaudit".equals(operateKey)) {
                Store.save(row);
            }
            // Every row counts as a success here, while the platform's operation service runs
            // validations and plug-ins that can fail rows.
            result.getSuccessPkIds().add(row.getPkValue());
        }
        Out.add("operation " + operateKey + " on " + entity + ": success " + result.getSuccessPkIds());
        return result;
    }
}
