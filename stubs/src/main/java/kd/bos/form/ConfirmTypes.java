package kd.bos.form;

/** Stand-in for the form platform's kinds of confirm box. */
public enum ConfirmTypes {
    Default, Save, Delete, Wait
}
