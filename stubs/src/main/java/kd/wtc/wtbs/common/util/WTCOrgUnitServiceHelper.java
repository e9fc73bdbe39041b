package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/** Working replacement of the maker's org helper: the HR root org is the stored org without a parent. */
public class WTCOrgUnitServiceHelper {
    public static long getHRDefaultRootOrgId() {
        for (DynamicObject org : Store.select("bos_org", new QFilter[] {new QFilter("parent", "is null", null)}, "id")) {
            return org.getLong("id");
        }
        return RequestContext.get().getOrgId();
    }
}
