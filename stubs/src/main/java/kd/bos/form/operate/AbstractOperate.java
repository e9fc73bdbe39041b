package kd.bos.form.operate;

/** Stand-in for the form platform's base of operations: the operation's key. */
public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
