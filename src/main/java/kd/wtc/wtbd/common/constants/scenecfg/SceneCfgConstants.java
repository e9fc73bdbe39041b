package kd.wtc.wtbd.common.constants.scenecfg;

/** The constants of the scene config forms. */
public interface SceneCfgConstants {
}
