/*
 * Shows a popup that reports work schedule conflicts through the custom control
 * "wtcconflictholiday" and closes when the user is done. After binding, the form passes its
 * "wtbd_workresolve" show parameter to the control. It then reacts to the control's events,
 * sending the chosen holiday back to the parent form or just closing.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 工作日程冲突信息
 */
public class WorkResolveEdit extends HRDataBaseEdit {
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        // Only events from the conflict control are handled. "selectedHoliday" is matched ignoring
        // case, but "closeConflict" must match exactly.
        if("wtcconflictholiday".equals(customEventArgs.getKey())){
            final String eventName = customEventArgs.getEventName();
            if("selectedHoliday".equalsIgnoreCase(eventName)){
                final String eventArgs = customEventArgs.getEventArgs();
                // The event's argument string is handed to the parent form unchanged before the
                // view closes, so the parent gets it in its close callback.
                getView().returnDataToParent(eventArgs);
                getView().close();
            }else if("closeConflict".equals(eventName)){
                getView().close();
            }
        }
    }
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Object conflictData = this.getView().getFormShowParameter().getCustomParam("wtbd_workresolve");
        // The control receives a two-entry map, {"event": "init", "args": <conflict data>}, which
        // it reads as its initial data.
        final Map<String, Object> data = new HashMap<>(2);
        data.put("event","init");
        data.put("args",conflictData);
        final CustomControl customcontrol = this.getView().getControl("wtcconflictholiday");
        customcontrol.setData(data);
    }
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // 按钮点击事件
        this.addClickListeners("btnok");
        this.addClickListeners("btncancel");
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Both buttons only close the view, and neither returns any data to the parent.
        if("btnok".equals(key)){
            this.getView().close();
        }else if("btncancel".equals(key)){
            this.getView().close();
        }
    }
}
