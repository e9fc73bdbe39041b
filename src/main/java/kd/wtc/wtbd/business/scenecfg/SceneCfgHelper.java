package kd.wtc.wtbd.business.scenecfg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Reads the scene field configs (retrieval items and groups, entity wtbd_scenefieldcfg). */
public class SceneCfgHelper {
    private static final HRBaseServiceHelper FIELD_CFG_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    private SceneCfgHelper() {
    }

    /** The field config of that id (its number, preset flag and parent), or null. */
    public static DynamicObject queryFieldCfgById(Long id) {
        // Only these fields are loaded from the stored row; query again for any other.
        return FIELD_CFG_HELPER.queryOriginalOne("id,number,numberx,issyspreset,parent", id);
    }
}
