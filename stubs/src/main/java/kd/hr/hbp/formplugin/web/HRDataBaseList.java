package kd.hr.hbp.formplugin.web;

import kd.bos.context.RequestContext;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Working replacement of the maker's HR base-data list plug-in: a list plug-in that caches the create
 * org of the list (the signed-in org) as "createOrg" in the page cache.
 */
public class HRDataBaseList extends AbstractListPlugin {
    @Override
    public void initialize() {
        getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
    }
}
