package kd.bos.mvc.bill;

import kd.bos.mvc.base.BaseView;

/** Stand-in for the form platform's view of a bill form. */
public class BillView extends BaseView {
}
