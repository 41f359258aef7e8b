// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.plugin;

public record PluginContainer(PluginDescription getDescription, Object instance) {
}
