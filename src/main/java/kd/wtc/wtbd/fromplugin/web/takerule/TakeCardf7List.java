/*
 * Makes this list use TakeCardRuleProvider, so its rows show the formatted class-time and
 * card-count labels.
 */
package kd.wtc.wtbd.fromplugin.web.takerule;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class TakeCardf7List extends HRDataBaseList {


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new TakeCardRuleProvider());
    }
}
