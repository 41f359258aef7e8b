// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.plugin;

import java.util.List;

public record PluginDescription(String getName, String getVersion, List<String> getAuthors) {
}
