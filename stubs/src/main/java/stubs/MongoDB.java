// Stand-in (not a real MongoDB server): mongo-java-server with its in-memory backend.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoDB {

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		new MongoServer(new MemoryBackend()).bind("localhost", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port);
	}
}
