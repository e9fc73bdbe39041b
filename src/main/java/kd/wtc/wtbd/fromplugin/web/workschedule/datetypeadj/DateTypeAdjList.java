/*
 * Turns a click on the special date name column into opening that special date. The default link
 * handling is cancelled, and the clicked row's adjustment id is resolved to a special date id
 * through DateTypeAdjService. When that id is non-zero, the special date form opens read-only in a
 * new main tab.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.datetypeadj;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;

/**
 * @Description 日期类型调整清单插件
 */
public class DateTypeAdjList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(DateTypeAdjList.class);

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if("specialdate_name".equals(args.getFieldName())){
            // Cancelled first so the platform's default link action never runs, even when no
            // special date is found.
            args.setCancel(true);
            // The click's row index is looked up in the list's current rows to get that
            // adjustment's primary key.
            Long adjId = (Long)this.getCurrentListAllRowCollection().get(args.getHyperLinkClickEvent().getRowIndex()).getPrimaryKeyValue();
            Long specialDateId = DateTypeAdjService.getInstance().getSpecialDateId(adjId);
            LOG.info("billListHyperLinkClick.showSpecialPage:{}", specialDateId);
            // An id of 0 means no linked special date, and nothing is opened.
            if(specialDateId != 0L){
                BillShowParameter showParameter = new BillShowParameter();
                // The page id is built from this list's page id plus the form id.
                showParameter.setPageId(this.getView().getPageId() + "wtbd_specialdate");
                showParameter.setFormId("wtbd_specialdate");
                showParameter.setPkId(specialDateId);
                // 新窗口打开
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setHasRight(true);
                this.getView().showForm(showParameter);
            }
        }
    }
}
