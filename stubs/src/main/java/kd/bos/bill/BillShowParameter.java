package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

/** Stand-in for the form platform's parameters of a bill form to show: its row id and bill status. */
public class BillShowParameter extends BaseShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill status set, else the one the form's status opens it in. */
    @Override
    public BillOperationStatus getBillStatus() {
        return billStatus != null ? billStatus : BillOperationStatus.valueOf(getStatus().name());
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        // the bill form opens in the form status of that bill status; a submitted or audited bill keeps the
        // form status set, its plug-ins lock it by the bill status
        if (billStatus != BillOperationStatus.SUBMIT && billStatus != BillOperationStatus.AUDIT) {
            setStatus(billStatus == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW
                : billStatus == BillOperationStatus.EDIT ? OperationStatus.EDIT : OperationStatus.VIEW);
        }
    }

    private boolean showTitle;

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
