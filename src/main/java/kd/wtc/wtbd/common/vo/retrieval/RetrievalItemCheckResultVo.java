package kd.wtc.wtbd.common.vo.retrieval;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a retrieval-item check: the result code ("0" passed, "1" dependency cycle, "3" item
 * already used) and the names it concerns.
 */
public class RetrievalItemCheckResultVo {
    private final String result;
    private final List<String> fetchItemList;

    public RetrievalItemCheckResultVo(String result, List<String> fetchItemList) {
        this.result = result;
        // A null list becomes an empty one, so getFetchItemList never returns null; a given list
        // is kept, not copied.
        this.fetchItemList = fetchItemList == null ? new ArrayList<>() : fetchItemList;
    }

    public String getResult() {
        return result;
    }

    public List<String> getFetchItemList() {
        return fetchItemList;
    }
}
