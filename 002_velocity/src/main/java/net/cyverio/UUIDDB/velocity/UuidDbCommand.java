/*
 * Handles the uuiddb command, which resolves each argument to a username and UUID pair and replies
 * with clickable, copyable text. An argument that parses as a UUID is treated as one; anything
 * else is treated as a username. A player who is currently online is answered at once from the
 * proxy, and any other lookup goes to the plugin's storage in a scheduled task. With no arguments
 * it prints name, version, authors and usage, or a failure notice if startup did not complete.
 */
package net.cyverio.UUIDDB.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import static net.kyori.adventure.text.Component.text;

public class UuidDbCommand implements SimpleCommand {

    private final UUIDDB plugin;
    private final String permission;

    public UuidDbCommand (UUIDDB plugin, String permission) {
        this.plugin = plugin;
        this.permission = permission;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource sender = invocation.source();
        if (invocation.arguments().length > 0) {
            // Arguments are handled independently, so /uuid Steve
            // 123e4567-e89b-12d3-a456-426614174000 produces two separate replies.
            for (String arg : invocation.arguments()) {
                UUID uuid = null;
                String username = null;
                Optional<Player> player;
                try {
                    // A string such as Steve makes fromString throw IllegalArgumentException,
                    // which is what routes it to the username branch.
                    uuid = UUID.fromString(arg);
                    player = plugin.getProxy().getPlayer(uuid);
                } catch (IllegalArgumentException e) {
                    username = arg;
                    player = plugin.getProxy().getPlayer(username);
                }
                if (player.isPresent()) {
                    sendInfo(sender, player.get().getUsername(), player.get().getUniqueId().toString());
                } else
                if (uuid != null) {
                    // uuid is assigned inside the try, so it is not effectively final; this copy
                    // is what lets the lambda capture it.
                    final UUID finalUuid = uuid;
                    // The storage lookup runs as a scheduled task rather than inside execute, and
                    // the task sends its own reply to the sender when it finishes.
                    plugin.getProxy().getScheduler().buildTask(plugin, () -> {
                        String name = plugin.getStorage().getNameByUUID(finalUuid);
                        if (name != null) {
                            sendInfo(sender, name, finalUuid.toString());
                        } else {
                            sender.sendMessage(text("No Username for UUID " + finalUuid + " found!").color(NamedTextColor.RED));
                        }
                    }).schedule();
                } else if (username != null) {
                    final String finalUsername = username;
                    plugin.getProxy().getScheduler().buildTask(plugin, () -> {
                        // false asks for a match that ignores case; the name is then read back by
                        // UUID, so the reply shows the stored spelling rather than the typed one.
                        String uuidStr = plugin.getStorage().getUUIDByName(finalUsername, false);
                        if (uuidStr != null) {
                            String name = plugin.getStorage().getNameByUUID(uuidStr);
                            sendInfo(sender, name, uuidStr);
                        } else {
                            sender.sendMessage(text("No UUID for username " + finalUsername + " found!").color(NamedTextColor.RED));
                        }
                    }).schedule();
                } else {
                    invocation.source().sendMessage(text("Something went wrong! Please report this to a developer!").color(NamedTextColor.RED));
                    plugin.getLogger().log(Level.WARNING, "Everything is null! Argument: " + arg);
                }
            }
        } else if (plugin.isEnabled()) {
            // Shown only once startup completed; the author names are joined with commas.
            sender.sendMessage(text(plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion() + " by " + String.join(", ", plugin.getDescription().getAuthors())).color(NamedTextColor.GREEN));
            // Echoes the alias actually typed, such as uuid or uuidinfo, in the usage line.
            sender.sendMessage(text("Usage: /" + invocation.alias() + " <uuid|username>").color(NamedTextColor.YELLOW));
        } else {
            sender.sendMessage(text(plugin.getDescription().getName() + " did not enable correctly!").color(NamedTextColor.RED));
        }
    }

    /**
     * Builds one message of two lines, Username and UUID; clicking either value copies it to the
     * clipboard, and hovering over it explains that.
     */
    private void sendInfo(CommandSource sender, String username, String uuid) {
        sender.sendMessage(
                text("Username: ").color(NamedTextColor.GREEN)
                        .append(text(username).color(NamedTextColor.YELLOW)
                                .clickEvent(ClickEvent.copyToClipboard(username))
                                .hoverEvent(HoverEvent.showText(text("Click to copy this name").color(NamedTextColor.YELLOW))))
                        .appendNewline()
                        .append(text("UUID: ").color(NamedTextColor.GREEN))
                        .append(text(uuid).color(NamedTextColor.YELLOW)
                                .clickEvent(ClickEvent.copyToClipboard(uuid))
                                .hoverEvent(HoverEvent.showText(text("Click to copy this uuid").color(NamedTextColor.YELLOW))))
        );
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        // Gates the whole command on the permission string given at construction.
        return invocation.source().hasPermission(permission);
    }
}
