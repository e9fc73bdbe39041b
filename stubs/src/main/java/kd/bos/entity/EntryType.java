package kd.bos.entity;

/** Stand-in for the form platform's row type of an entry. */
public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
    }
}
