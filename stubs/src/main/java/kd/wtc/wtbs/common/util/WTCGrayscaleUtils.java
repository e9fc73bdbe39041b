package kd.wtc.wtbs.common.util;

/**
 * Working replacement of the maker's grayscale (feature switch) helper: a feature is on unless the
 * management console's setting (system property) of that name is "false".
 */
public class WTCGrayscaleUtils {
    public static final String RETRIEVAL = "wtc.grayscale.retrieval";

    /** Whether the data retrieval feature is switched on. */
    public static boolean isRetrievalOpen() {
        return !"false".equalsIgnoreCase(System.getProperty(RETRIEVAL));
    }
}
