package hu.belmevo.log;

import java.util.Map;

/**
 * Where the app's usage events are logged.
 */
public interface LogService {

    void logEvent(String name, Map<String, String> parameters);
}
