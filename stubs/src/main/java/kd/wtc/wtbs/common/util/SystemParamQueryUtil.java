package kd.wtc.wtbs.common.util;

import kd.bos.context.RequestContext;

/** Working replacement of the maker's system-parameter helper. */
public final class SystemParamQueryUtil {
    private SystemParamQueryUtil() {
    }

    /** The root organization of attendance: here the organization of the current user. */
    public static Long getWTCRootOrg() {
        return RequestContext.get().getOrgId();
    }
}
