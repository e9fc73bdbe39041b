package kd.wtc.wtbs.common.predata.wtbd;

/** Working replacement of the maker's ids of the preset period/card-point relations. */
public final class PreDataTbpcrel {
    public static final Long PD_1010_S = 1010L;
    public static final Long PD_1020_S = 1020L;
    public static final Long PD_1030_S = 1030L;
    public static final Long PD_1040_S = 1040L;
    public static final Long PD_1050_S = 1050L;
    public static final Long PD_1060_S = 1060L;
    public static final Long PD_1070_S = 1070L;
    public static final Long PD_1080_S = 1080L;

    private PreDataTbpcrel() {
    }
}
