package kd.wtc.wtbs.common.model.evaluation;

/** Working replacement of the maker's evaluated shift: the shift row's id and number. */
public class Shift {
    private final long id;
    private final String number;

    public Shift(long id, String number) {
        this.id = id;
        this.number = number;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
