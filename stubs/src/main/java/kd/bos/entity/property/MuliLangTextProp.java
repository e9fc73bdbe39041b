package kd.bos.entity.property;

/** Stand-in for the form platform's multilang field property (the kind a form's metadata gives it). */
public class MuliLangTextProp extends TextProp {
}
