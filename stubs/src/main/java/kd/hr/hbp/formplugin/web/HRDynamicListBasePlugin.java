package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Working replacement of the maker's plug-in base of a dynamic page that embeds lists. */
public class HRDynamicListBasePlugin extends AbstractFormPlugin {
}
