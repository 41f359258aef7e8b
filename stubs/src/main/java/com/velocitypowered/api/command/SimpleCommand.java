// Stand-in for the Velocity API, as this project calls it.
package com.velocitypowered.api.command;

public interface SimpleCommand {

	void execute(Invocation invocation);

	default boolean hasPermission(Invocation invocation) {
		return true;
	}

	record Invocation(CommandSource source, String alias, String[] arguments) {
	}
}
