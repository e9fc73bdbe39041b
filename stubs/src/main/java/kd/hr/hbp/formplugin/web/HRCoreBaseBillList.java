package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/** Working replacement of the maker's HR bill list plug-in base. */
public class HRCoreBaseBillList extends AbstractListPlugin {
}
