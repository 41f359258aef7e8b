// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}
