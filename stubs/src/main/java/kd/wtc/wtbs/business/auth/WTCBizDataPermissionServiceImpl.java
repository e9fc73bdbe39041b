package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Working replacement of the maker's business data permission service: the signed-in user's permitted
 * orgs, all of them unless the run script's context names "permOrgs".
 */
public class WTCBizDataPermissionServiceImpl {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        RequestContext context = RequestContext.get();
        return new HasPermOrgResult(context.getPermOrgs() == null, context.getPermOrgs());
    }
}
