package kd.bos.form.operate;

/** Stand-in for the form platform's operation base. */
public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
