package kd.bos.list.plugin;

/**
 * Stand-in for the form platform's mobile list plug-in base. A mobile list (run script "listForm":
 * "bos_moblist") creates the plug-ins that the entity's metadata lists under "mobListPlugins".
 */
public abstract class AbstractMobListPlugin extends AbstractListPlugin {
}
