/*
 * Keeps three panels' visibility in step with three boolean options on the form, and blocks saving
 * when no time-period option is chosen. afterBindData sets each panel once the data is loaded, and
 * propertyChanged updates only the panel whose flag just changed. Both methods use the same
 * pairing: a true flag hides its panel and a false flag shows it. beforeDoOperation runs before
 * save, submit and submitandaudit and cancels them when all four options are false, including
 * shiftofftime, which has no panel here.
 */
package kd.wtc.wtbd.fromplugin.web.timesplit;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public class InnerTimeSplitPlugin extends HRCoreBaseBillEdit {
    /**
     * Model field keys of the boolean options, each paired below with the panel it hides.
     */
    private static final String SHIFT_START_TIME = "shiftstarttime";
    private static final String SHIFT_END_TIME = "shiftendtime";
    private static final String SHIFT_REST_TIME = "shiftresttime";

    /**
     * Keys of the panels whose visibility follows the flags above, in the same order: 6 for start,
     * 7 for end, 8 for rest.
     */
    private static final String FLEXPANELAP6 = "flexpanelap6";
    private static final String FLEXPANELAP7 = "flexpanelap7";
    private static final String FLEXPANELAP8 = "flexpanelap8";
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        // A true value hides the panel and any other value shows it, so the panels match the
        // stored flags when the form opens.
        if (getModel().getValue(SHIFT_START_TIME).equals(Boolean.TRUE)) {
            getView().setVisible(Boolean.FALSE, new String[] {FLEXPANELAP6});
        } else {
            getView().setVisible(Boolean.TRUE, new String[] {FLEXPANELAP6});
        }
        if (getModel().getValue(SHIFT_END_TIME).equals(Boolean.TRUE)) {
            getView().setVisible(Boolean.FALSE, new String[] {FLEXPANELAP7});
        } else {
            getView().setVisible(Boolean.TRUE, new String[] {FLEXPANELAP7});
        }
        if (getModel().getValue(SHIFT_REST_TIME).equals(Boolean.TRUE)) {
            getView().setVisible(Boolean.FALSE, new String[] {FLEXPANELAP8});
        } else {
            getView().setVisible(Boolean.TRUE, new String[] {FLEXPANELAP8});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only the panel tied to the changed field is refreshed; the negation keeps the
        // afterBindData pairing, e.g. ticking shiftendtime to true calls setVisible(false) on
        // flexpanelap7.
        if (HRStringUtils.equals(args.getProperty().getName(), SHIFT_START_TIME)) {
            getView().setVisible(!getModel().getValue(SHIFT_START_TIME).equals(Boolean.TRUE),
                    new String[] {FLEXPANELAP6});
        }
        if (HRStringUtils.equals(args.getProperty().getName(), SHIFT_END_TIME)) {
            getView().setVisible(!getModel().getValue(SHIFT_END_TIME).equals(Boolean.TRUE),
                    new String[] {FLEXPANELAP7});
        }
        if (HRStringUtils.equals(args.getProperty().getName(), SHIFT_REST_TIME)) {
            getView().setVisible(!getModel().getValue(SHIFT_REST_TIME).equals(Boolean.TRUE),
                    new String[] {FLEXPANELAP8});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        IFormView view = this.getView();
        IDataModel model = view.getModel();
        // The check applies only to the three save-type operations and needs all four flags to be
        // false, so ticking only shiftofftime is enough to let the save go ahead.
        if (("save".equals(operateKey) || "submit".equals(operateKey) || "submitandaudit".equals(operateKey))&& (!(Boolean)model.getValue(SHIFT_START_TIME) && !(Boolean)model.getValue(SHIFT_REST_TIME) && !(Boolean)model.getValue(SHIFT_END_TIME) && !(Boolean)model.getValue("shiftofftime"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择至少一个时段选项。", "InnerTimeSplitPlugin_0", "wtc-wtbd-formplugin", new Object[0]));
            // Cancelling after the notification stops the operation, so nothing is saved or
            // submitted.
            args.setCancel(true);
        }
    }
}
