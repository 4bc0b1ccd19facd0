/*
 * Names the plugin directory, ending with the platform path separator.
 */
package com.quavatro.ingkee.sdkplugin.config;

import java.io.File;

public class PluginPaths {

    public final static String pluginDirName = "ingkee_sdk_plugin" + File.separator;

}
