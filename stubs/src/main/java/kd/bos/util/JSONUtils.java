package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

/** Stand-in for the form platform's JSON helper. */
public class JSONUtils {
    public static String toString(Object o) throws IOException {
        return JSON.toJSONString(o);
    }

    /** The JSON text read as that class; no text is an error, as in the platform. */
    public static <T> T cast(String json, Class<T> type) throws IOException {
        if (json == null) {
            throw new IOException("no JSON text to read");
        }
        return JSON.parseObject(json, type);
    }
}
