/*
 * List plugin for retrieval configurations: it sorts rows newest-modified first, adds an operation
 * option to deletions, and refuses to open the list while the retrieval grayscale switch is off.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgKDString;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * description: 取数配置列表插件
 */
public class RetrievalConfigList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        evt.setOrderBy("modifytime desc");

    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // For delete only, the ignorerefentityids operation variable is set to the scene field
        // config entity key, the single entry the StringBuilder holds.
        if (WTCStringUtils.equals("delete",operateKey)){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("wtbd_scenefieldcfg");
            operate.getOption().setVariableValue("ignorerefentityids",
                    stringBuilder.toString());
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Cancelling here keeps the list from opening and shows the grayscale-closed message
        // instead.
        if (!WTCGrayscaleUtils.isRetrievalOpen()){
            args.setCancel(true);
            args.setCancelMessage(SceneCfgKDString.grayscaleStatusIsClosed());
        }
    }
}
