// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {

	boolean hasPermission(String permission);
}
