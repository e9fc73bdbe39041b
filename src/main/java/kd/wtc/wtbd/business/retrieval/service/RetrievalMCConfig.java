package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The retrieval settings of the management console: the retrieval groups and items hidden from users.
 * They are read from the system properties the console publishes, as comma-separated ids:
 * {@code wtc.retrieval.hiddenGroupIds} and {@code wtc.retrieval.hiddenItemIds}.
 */
public class RetrievalMCConfig {
    public static final String HIDDEN_GROUP_IDS = "wtc.retrieval.hiddenGroupIds";
    public static final String HIDDEN_ITEM_IDS = "wtc.retrieval.hiddenItemIds";

    private final List<Long> hiddenRetrievalGroupIds;
    private final List<Long> hiddenRetrievalItemIds;

    private RetrievalMCConfig(List<Long> hiddenRetrievalGroupIds, List<Long> hiddenRetrievalItemIds) {
        this.hiddenRetrievalGroupIds = hiddenRetrievalGroupIds;
        this.hiddenRetrievalItemIds = hiddenRetrievalItemIds;
    }

    /** The settings as the console holds them now. */
    public static RetrievalMCConfig defaultConfig() {
        // Each call reads the properties afresh, so a change by the console shows in the next
        // config made.
        return new RetrievalMCConfig(ids(System.getProperty(HIDDEN_GROUP_IDS)), ids(System.getProperty(HIDDEN_ITEM_IDS)));
    }

    private static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        if (text != null) {
            // Spaces are trimmed and blank pieces skipped: " 1, ,2" gives [1, 2]. A piece that is
            // not a number throws NumberFormatException.
            for (String one : text.split(",")) {
                if (!one.trim().isEmpty()) {
                    ids.add(Long.parseLong(one.trim()));
                }
            }
        }
        return ids;
    }

    public List<Long> getHiddenRetrievalGroupIds() {
        // The list is handed out as held, not copied.
        return hiddenRetrievalGroupIds;
    }

    public List<Long> getHiddenRetrievalItemIds() {
        return hiddenRetrievalItemIds;
    }
}
