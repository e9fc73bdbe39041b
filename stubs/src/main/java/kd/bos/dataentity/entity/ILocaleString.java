package kd.bos.dataentity.entity;

/** Stand-in for the form platform's multi-language text. */
public interface ILocaleString {
    String getLocaleValue();
}
