package kd.wtc.wtbs.common.model.attfileauth;

/** Working replacement of the maker's attendance person of an attendance file: its business id (boid). */
public class AttPerson {
    private final Long boid;

    public AttPerson(Long boid) {
        this.boid = boid;
    }

    public Long getBoid() {
        return boid;
    }
}
