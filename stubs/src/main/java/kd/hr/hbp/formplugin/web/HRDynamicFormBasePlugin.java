package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Working replacement of the maker's HR dynamic form plug-in base. */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
