package kd.bos.form;

/** Stand-in for the form platform's confirm callback: which plug-in hears the answer, under which id. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }

    /** A listener without a plug-in: the answer goes to every plug-in of the form. */
    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }
}
