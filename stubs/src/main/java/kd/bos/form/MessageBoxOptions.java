package kd.bos.form;

/** Stand-in for the form platform's buttons of a message box. */
public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
