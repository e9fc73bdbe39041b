package kd.wtc.wtbs.common.model.attfileauth;

/** Working replacement of the maker's attendance file authorisation info: the file and its attendance person. */
public class AttFileAuth {
    private final long attFileId;
    private final AttPerson attPerson;

    public AttFileAuth(long attFileId, AttPerson attPerson) {
        this.attFileId = attFileId;
        this.attPerson = attPerson;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }
}
