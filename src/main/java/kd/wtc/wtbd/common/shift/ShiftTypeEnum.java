package kd.wtc.wtbd.common.shift;

/**
 * 班次时段类型
 */
public enum ShiftTypeEnum {
    /** 作息时段（上班区间及其空档） */
    INTERVAL,
    /** 休息时段 */
    REST,
    /** 核心时段 */
    WORK,
    /** 班内加班 */
    OUTWORK
}
