package net.cyverio.UUIDDB.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.velocitypowered.api.command.CommandSource;

import net.cyverio.UUIDDB.HostIT;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import stubs.Host;
import stubs.VelocityProxy;

class VelocityIT extends HostIT {

    VelocityIT() {
        super("plugins/uuiddb");
    }

    @Override
    protected Host host() throws Exception {
        return new VelocityProxy(folder.toFile(), new PrintStream(console, true));
    }

    @Test
    void recordsLoginsAndAnswersTheCommand() throws Exception {
        // Velocity's usage line names /uuidinfo, unlike BungeeCord's, which names /uuiddb.
        VelocityProxy proxy = (VelocityProxy) answersTheCommand("Usage: /uuidinfo <uuid|username>");
        List<Component> received = new CopyOnWriteArrayList<>();
        for (boolean permitted : new boolean[] {false, true}) {
            // execute returns false when hasPermission refuses, so the first pass sends nothing
            // and the second runs the command and returns true.
            assertEquals(permitted, proxy.getCommandManager().execute(new CommandSource() {
                @Override
                public boolean hasPermission(String permission) {
                    return permitted && permission.equals("uuiddb.command");
                }

                @Override
                public void sendMessage(Component message) {
                    received.add(message);
                }
            }, "uuiddb Alice"));
        }
        // Only the permitted run produced messages, so the first one received is its reply: child
        // 0 copies the name to the clipboard and child 3 the UUID.
        assertEquals(ClickEvent.copyToClipboard("Alice"), received.get(0).children().get(0).clickEvent());
        assertEquals(ClickEvent.copyToClipboard(alice.toString()), received.get(0).children().get(3).clickEvent());

        stopClosesTheStorage(proxy);
    }
}
