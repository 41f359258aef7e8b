// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.proxy;

import java.util.UUID;

public record Player(String getUsername, UUID getUniqueId) {
}
