package hu.belmevo.remote;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * The back-end calls the SDK makes: the catalog of cities, bundles and tours.
 */
public interface SharedRemoteService {

	/**
	 * @return the catalog with its texts in the language: arrays "cities", "bundles" and "tours"
	 */
	JsonNode getCatalog(String language) throws IOException;
}
