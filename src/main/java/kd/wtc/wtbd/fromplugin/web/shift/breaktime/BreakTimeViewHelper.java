/*
 * Reports whether any "wtbd_shift" record has a "restentry" row whose "resttimeid" equals the
 * current form entity's id, and shows an error notification on the given view when one does.
 */
package kd.wtc.wtbd.fromplugin.web.shift.breaktime;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BreakTimeViewHelper {

    /**
     * 检查该休息时间是否被引用
     */
    public static boolean checkReferenceOfShift(IFormView formView) {
        long id = formView.getModel().getDataEntity().getLong("id");
        QFilter qFilter=new QFilter("restentry.resttimeid","=",id);
      QFilter[] qFilters={qFilter};
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_shift");
        boolean exists = hrBaseServiceHelper.isExists(qFilters);
        if (exists) {
            formView.showErrorNotification(ResManager.loadKDString("该休息时间已被班次引用，暂不允许编辑。", "BreakTimeViewHelper_0", "wtc-wtbd-formplugin",new Object[0]));
        }
        // Callers use the flag to cancel a save or to skip opening the editor.
        return exists;

    }
}
