package kd.bos.ai.util;

import com.alibaba.fastjson.JSON;

/** Stand-in for the platform's JSON decoding (over fastjson; a Map keeps nested JSON containers). */
public class JsonUtil {
    public static <T> T decodeFromString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
