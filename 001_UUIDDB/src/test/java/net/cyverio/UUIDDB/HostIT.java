/*
 * Shared integration tests. Each one copies the built plug-in jar, named by the system property
 * jar, into a temporary server folder, optionally writes a config.yml, and starts the host that a
 * subclass supplies. Results are read from the captured console text. startMongo binds an
 * in-memory MongoDB on localhost:27017, which is shut down after each test, and await polls the
 * console. Subclasses call answersTheCommand and then stopClosesTheStorage on the host it returns.
 */
package net.cyverio.UUIDDB;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import stubs.Host;

/**
 * Runs the packaged plug-in in a host stand-in, with MongoDB on its default port when started.
 */
public abstract class HostIT {
	
	@TempDir
	protected Path folder;
	/**
	 * Every host writes to this one buffer and each check searches its whole text, so output from
	 * earlier starts in the same test stays visible.
	 */
	protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
	protected final UUID alice = UUID.randomUUID();
	private final String dataFolder;
	private MongoServer mongo;
	
	protected HostIT(String dataFolder) {
		this.dataFolder = dataFolder;
	}
	
	protected abstract Host host() throws Exception;
	
	// A proxy's plug-in that failed to enable has no command.
	protected boolean enabled(Host host) {
		// Sends the bare command and reports failure only if the unknown-command line was printed.
		// Because the console is cumulative, an earlier such line also counts.
		host.handle("uuiddb");
		return !console.toString().contains("Unknown command: uuiddb");
	}
	
	/**
	 * With the plug-in, and a config.yml unless it is empty.
	 */
	protected Host start(String config) throws Exception {
		Files.createDirectories(config().getParent());
		// The jar is replaced on each start, so a restart within a test loads it again.
		Files.copy(Path.of(System.getProperty("jar")), folder.resolve("plugins/UUIDDB.jar"), StandardCopyOption.REPLACE_EXISTING);
		// An empty string leaves any existing config.yml in place, so a second start reuses what
		// the first one wrote.
		if (!config.isEmpty()) Files.writeString(config(), config);
		return host();
	}
	
	protected Path config() {
		return folder.resolve(dataFolder + "/config.yml");
	}
	
	protected void startMongo() {
		mongo = new MongoServer(new MemoryBackend());
		// This is MongoDB's default port, which the plug-in uses when config.yml gives none. A
		// test that skips this call finds nothing there, and the start fails to connect.
		mongo.bind("localhost", 27017);
	}
	
	@AfterEach
	void stopMongo() {
		if (mongo != null) mongo.shutdownNow();
	}
	
	protected void await(String text) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, for text that other threads write.
		// It then asserts, with the whole console as the failure message.
		for (int i = 0; i < 100 && !console.toString().contains(text); i++) Thread.sleep(50);
		assertTrue(console.toString().contains(text), console::toString);
	}
	
	/**
	 * The host loads the plug-in's classes, so the tests call it by name.
	 */
	protected static Object call(Object target, String method, Object... args) throws ReflectiveOperationException {
		try {
			// getMethod needs exact parameter types, and these come from the arguments' runtime
			// classes, so a UUID argument selects the UUID overload and a String argument the
			// String one.
			return target.getClass().getMethod(method, Arrays.stream(args).map(Object::getClass).toArray(Class<?>[]::new)).invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so that callers see the plug-in's own exception, such
			// as IllegalStateException.
			throw (RuntimeException) e.getCause();
		}
	}
	
	/**
	 * A proxy records a login, and after a restart answers its command.
	 */
	protected Host answersTheCommand(String usage) throws Exception {
		startMongo();
		Host proxy = start("");
		assertTrue(Files.exists(config()));
		// formerAlice is stored under the lowercase name alice before the restart. Afterwards a
		// different UUID joins as Alice, so the two records must be kept apart.
		UUID erin = UUID.randomUUID(), formerAlice = UUID.randomUUID();
		proxy.handle("join Erin " + erin);
		proxy.handle("join alice " + formerAlice);
		proxy.handle("stop");
		// The empty config argument keeps the config.yml from the first start, and Erin and
		// formerAlice must now come back from MongoDB.
		proxy = start("");
		proxy.handle("join Alice " + alice);
		proxy.handle("uuidinfo");
		proxy.handle("uuid alice");
		assertTrue(console.toString().contains("UUIDDB v1.0 by cyverio\n" + usage + "\nUsername: Alice\nUUID: " + alice));
		UUID nobody = UUID.randomUUID();
		// One command with four arguments: a name in other case, an unknown UUID, an unknown name
		// and a known UUID. Each answer is awaited because the answers arrive on the console after
		// the command returns.
		proxy.handle("uuiddb eRIN " + nobody + " Zed " + formerAlice);
		await("Username: Erin\nUUID: " + erin);
		await("No Username for UUID " + nobody + " found!");
		await("No UUID for username Zed found!");
		await("Username: alice\nUUID: " + formerAlice);
		return proxy;
	}
	
	protected void stopClosesTheStorage(Host proxy) throws InterruptedException {
		proxy.handle("stop");
		// Zed is in no cache, so this lookup reaches the closed client, and the awaited text is
		// the message of the IllegalStateException that follows.
		proxy.handle("uuid Zed");
		await("IllegalStateException: state should be: open");
	}
	
	@ParameterizedTest
	@CsvSource({"'mongo: {port: 27999}', Failed to connect to mongodb", "'mongo: {host: nowhere.invalid}', Unknown host: nowhere.invalid",
			"'storage: redis', Unknown storage type: redis"})
	void aFailedStartLogsItsCause(String config, String cause) throws Exception {
		// Each row pairs a config with the cause expected in the log: a port nothing listens on, a
		// host that does not resolve, and an unknown storage type. No MongoDB is started here.
		Host host = start(config);
		await(cause);
		assertFalse(enabled(host));
	}
}
