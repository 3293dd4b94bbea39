package hu.belmevo.map.skobbler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

/**
 * The map engine: started by each map screen and released again, and given the offline maps as
 * they are downloaded.
 */
@Singleton
public class Scout {

	private int users;
	private final Map<String, File> maps = new HashMap<String, File>();

	/** Starts the engine for one more user. */
	public synchronized boolean initialize() {
		users++;
		return true;
	}

	public synchronized void release() {
		if (users > 0) {
			users--;
		}
	}

	/** Stops the engine for every user. */
	public synchronized void stop() {
		users = 0;
	}

	/** Makes the offline map kept in the folder available to the engine. */
	public synchronized void loadMap(String folder, String mapName) {
		maps.put(mapName, new File(folder, mapName));
	}
}
