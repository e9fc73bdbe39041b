package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Working replacement of the maker's HR base-data edit plug-in base. */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
