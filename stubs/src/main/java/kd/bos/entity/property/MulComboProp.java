package kd.bos.entity.property;

/** Stand-in for the form platform's multi-select combo property. */
public class MulComboProp extends ComboProp {
}
