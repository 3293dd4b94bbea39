/*
 * Stands in for the server of the app's own APK, for the self-update of builds outside the store.
 */
package hu.belmevo.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * GET NAME gives the APK of that name from the data set's apk directory; GET NAME.version gives
 * its version code, as the data set records it.
 */
public class UpdateServer extends StubServer {

	@Override
	protected void answer(HttpExchange exchange, String[] path, Map<String, String> query) throws Exception {
		File file = new File(new File(DATA, "apk"), path[path.length - 1]);
		if (path.length == 1 && file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			notFound(exchange);
		}
	}
}
