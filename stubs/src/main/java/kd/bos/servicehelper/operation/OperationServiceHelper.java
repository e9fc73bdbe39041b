package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Store;

/** Stand-in for the platform's operation service: save-like operations store the rows, delete removes them. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : rows) {
            switch (operateKey) {
                case "save":
                case "submit":
                case "audit":
                    Store.save(row);
                    break;
                case "delete":
                    Store.delete(entity, row.getPkValue());
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(row.getPkValue());
        }
        return result;
    }
}
