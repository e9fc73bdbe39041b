package kd.wtc.wtbs.business.punch;

/** Working replacement of the maker's punch numbering service: the most work periods a config may have. */
public class GeneratorNumberService {
    private static final int MAX_WORK_PERIODS = 5;

    public int getCurrentNum() {
        return MAX_WORK_PERIODS;
    }
}
