/*
 * Stores one document per player, with string fields uuid and name, in a MongoDB collection
 * reached through the synchronous driver. The constructor resolves the host and builds a client
 * for that single server with a five-second server selection timeout. It then pings the database,
 * so an unreachable server fails the start. After that each method runs one query against the
 * collection, and disable closes the client.
 */
package net.cyverio.UUIDDB.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

/**
 * Keeps one document per player, {uuid, name}, in a MongoDB collection. Settings: host, port,
 * database and collection.
 */
public class MongoStorage implements Storage {
	
	private final MongoClient client;
	private final MongoCollection<Document> players;
	
	public MongoStorage(Storage.Config config) throws UnknownHostException {
		String host = config.getString("host", "localhost");
		// Resolved here, since the driver would only report it as a timeout.
		InetAddress.getByName(host);
		// Settings come as strings from Storage.Config, so a port given as a number arrives as its
		// decimal text. A port that is not numeric makes parseInt throw NumberFormatException
		// before any client exists.
		ServerAddress address = new ServerAddress(host, Integer.parseInt(config.getString("port", "27017")));
		client = MongoClients.create(MongoClientSettings.builder()
				.applyToClusterSettings(cluster -> cluster.hosts(List.of(address)).serverSelectionTimeout(5, TimeUnit.SECONDS))
				.build());
		try {
			MongoDatabase database = client.getDatabase(config.getString("database", "uuiddb"));
			players = database.getCollection(config.getString("collection", "players"));
			// Connects now, so that a server that can't be reached fails the start.
			database.runCommand(new Document("ping", 1));
		} catch (MongoException e) {
			// The constructor is about to throw and nothing else holds the client, so it is closed
			// here to release its resources.
			client.close();
			// StorageException is unchecked and carries the driver's message, so the constructor
			// declares only UnknownHostException.
			throw new StorageException(e);
		}
	}
	
	@Override
	public String getNameByUUID(UUID uuid) {
		// first() gives null when no document matches, and that becomes the null answer for an
		// unknown player.
		Document player = players.find(Filters.eq("uuid", uuid.toString())).first();
		return player == null ? null : player.getString("name");
	}
	
	@Override
	public String getUUIDByName(String name, boolean casesensitive) {
		// The case-insensitive form anchors a quoted pattern, so only whole names match and a '.'
		// in a name matches literally: 'ALICIA' becomes ^\QALICIA\E$ with option i and finds
		// 'Alicia'. If several names match ignoring case, first() takes whichever the server
		// returns first.
		Bson filter = casesensitive ? Filters.eq("name", name) : Filters.regex("name", "^" + Pattern.quote(name) + "$", "i");
		Document player = players.find(filter).first();
		return player == null ? null : player.getString("uuid");
	}
	
	@Override
	public void insert(UUID uuid, String name) {
		// An upsert keyed on uuid. A known UUID gets its whole document replaced with the new
		// name, and an unknown one gets a new document, so a rename leaves no old record.
		players.replaceOne(Filters.eq("uuid", uuid.toString()), new Document("uuid", uuid.toString()).append("name", name),
				new ReplaceOptions().upsert(true));
	}
	
	@Override
	public boolean exists(UUID uuid, String name) {
		// Both fields must match exactly and case-sensitively, so a stale or differently cased
		// name gives false.
		return players.find(Filters.and(Filters.eq("uuid", uuid.toString()), Filters.eq("name", name))).first() != null;
	}
	
	@Override
	public void disable() {
		client.close();
	}
}
