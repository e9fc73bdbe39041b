package kd.bos.ai.util;

import com.alibaba.fastjson.JSON;

/** Stand-in for the platform's JSON helper, over fastjson. */
public class JsonUtil {
    private JsonUtil() {
    }

    public static <T> T decodeFromString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
