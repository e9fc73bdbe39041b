package kd.bos.form;

/** Stand-in for the form platform's ways of showing a form. */
public enum ShowType {
    MainNewTabPage, Modal, InCurrentForm, NonModal, Floating, InContainer, NewWindow
}
