/*
 * Shift edit plug-in: on save it validates the shift, then rebuilds the detail entry from the
 * ordered periods that ShiftEntryService.generatorShiftEntry puts into a list; on import it runs
 * the same validation with the import args. Validation must pass before generation, and the detail
 * entry is cleared and refilled on each save.
 */
package kd.wtc.wtbd.fromplugin.web.shift.shift.plugin;

import java.util.LinkedList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.shift.ShiftEntry;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;

/**
 * 班次编辑：保存前校验班次并生成班次明细，导入时校验每一行。
 */
public class ShiftEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the save operation is handled; any other source or operation key leaves the
        // arguments untouched.
        if (!(args.getSource() instanceof FormOperate) || !"save".equals(((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        String type = getModel().getDataEntity().getString("shifttype");
        // Null args marks this as a save, not an import; a false result cancels the save before
        // any detail row is touched.
        if (!ShiftEntryService.validateShift(getView(), type, null)) {
            args.setCancel(true);
            return;
        }
        LinkedList<ShiftEntry> sortShift = new LinkedList<>();
        // generatorShiftEntry fills sortShift, and its order becomes the row order of the detail
        // entry.
        ShiftEntryService.generatorShiftEntry(getView(), type, sortShift);
        fillShiftEntry(sortShift);
    }

    @Override
    public void afterImportData(ImportDataEventArgs args) {
        super.afterImportData(args);
        ShiftEntryService.validateShift(getView(), getModel().getDataEntity().getString("shifttype"), args);
    }

    /**
     * 导入时记录该行的错误信息并跳过该行；非导入（args 为空）时不处理。
     */
    public static void dealImport(ImportDataEventArgs args, String errorMsg) {
        // Null args means the call did not come from an import, so nothing is recorded.
        if (args != null) {
            args.setCancel(true);
            args.setCancelMessage(errorMsg);
        }
    }

    /**
     * 班次明细：按时间顺序的时段，班内加班时段的 outworktype 为 "B"。
     */
    private void fillShiftEntry(LinkedList<ShiftEntry> sortShift) {
        DynamicObjectCollection entry = getModel().getEntryEntity("entryentity");
        // Clearing first keeps rows of an earlier save from staying beside the new ones.
        entry.clear();
        for (ShiftEntry shiftEntry : sortShift) {
            DynamicObject row = entry.addNew();
            row.set("entrytype", shiftEntry.getTypeEnum().name());
            // A period without a reference day throws NullPointerException here, so every
            // generated period needs both days set.
            row.set("startrefday", shiftEntry.getReferenceStartDay().getCode());
            row.set("shiftstartdate", shiftEntry.getShiftStart());
            row.set("endrefday", shiftEntry.getReferenceEndDay().getCode());
            row.set("shiftenddate", shiftEntry.getShiftEnd());
            row.set("isworktimestart", shiftEntry.isWorkCard());
            row.set("isworktimeend", shiftEntry.isOffWorkCard());
            // Every type other than OUTWORK is stored as A.
            row.set("outworktype", ShiftTypeEnum.OUTWORK == shiftEntry.getTypeEnum() ? "B" : "A");
        }
        getView().updateView("entryentity");
    }
}
