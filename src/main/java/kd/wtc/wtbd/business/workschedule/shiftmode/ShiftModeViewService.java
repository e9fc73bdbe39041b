package kd.wtc.wtbd.business.workschedule.shiftmode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;

/**
 * View handling of the shift mode form: the cycle mode's count fields, the holiday handling panel and
 * its F7 fields.
 */
public class ShiftModeViewService {
    /** The holiday handling method that puts a given shift on holidays. */
    public static final String METHOD_ASSIGN_SHIFT = "2";
    /**
     * Stateless, so the one shared instance is enough.
     */
    private static final ShiftModeViewService INSTANCE = new ShiftModeViewService();

    private ShiftModeViewService() {
    }

    public static ShiftModeViewService getInstance() {
        return INSTANCE;
    }

    /**
     * A new cycle mode: "d" counts days, "w" weeks. The count of the other mode is enabled no more and
     * reset, which rebuilds the grid for the new mode.
     */
    public void handleModeChange(IFormView view, DynamicObject data) {
        // Any mode other than "d" is handled as week mode.
        boolean dayMode = "d".equals(data.getString("cyclemode"));
        view.setEnable(dayMode, "day");
        view.setEnable(!dayMode, "week");
        // Only the count of the mode no longer in use is reset to 0.
        view.getModel().setValue(dayMode ? "week" : "day", 0);
    }

    /** The shift to put on holidays shows only for the holiday handling method that assigns one. */
    public void handleHolidayPanel(IFormView view, DynamicObject data) {
        // Hidden for every other method, including none chosen.
        view.setVisible(METHOD_ASSIGN_SHIFT.equals(data.getString("holhandlemethod0")), "assignshift0");
    }

    /**
     * The selection lists of the holiday fields: enabled date types; audited, enabled shifts of the
     * mode's creating organisation.
     */
    public void handleF7(IFormView view, String holDateTypesKey, String assignShiftKey) {
        BasedataEdit dateTypes = view.getControl(holDateTypesKey);
        dateTypes.addBeforeF7SelectListener(e -> e.getCustomQFilters().add(new QFilter("enable", "=", "1")));
        BasedataEdit assignShift = view.getControl(assignShiftKey);
        assignShift.addBeforeF7SelectListener(e -> {
            // Status "C" is the audited state.
            e.getCustomQFilters().add(new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1")));
            // The organisation is read each time the list opens, so it follows later changes of
            // createorg.
            e.getFormShowParameter().setUseOrgId(view.getModel().getDataEntity().getLong("createorg.id"));
        });
    }
}
