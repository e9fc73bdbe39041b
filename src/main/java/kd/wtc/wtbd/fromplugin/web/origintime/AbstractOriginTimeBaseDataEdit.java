package kd.wtc.wtbd.fromplugin.web.origintime;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * Base edit plug-in of the original-time tag base data; it knows the entity it edits.
 */
public abstract class AbstractOriginTimeBaseDataEdit extends HRDataBaseEdit {
    /**
     * Set once by each subclass's constructor, so one plug-in instance edits one entity.
     */
    protected final String entityNumber;

    protected AbstractOriginTimeBaseDataEdit(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
