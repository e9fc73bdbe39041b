package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

/** Working replacement of the maker's JSON helper. */
public class HRJSONUtils {
    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }
}
