package kd.bos.entity.property;

/** Stand-in for the form platform's mark of a base-data field. */
public interface IBasedataField {
}
