package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Working replacement of the maker's HR bill edit plug-in base. */
public class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
