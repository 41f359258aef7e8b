// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

public record PostLoginEvent(Player getPlayer) {
}
