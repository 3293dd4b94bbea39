package hu.belmevo.startup;

import hu.belmevo.remote.vo.ClientStartupCommand;

import java.util.List;

/**
 * Startup commands that came in before the loader could run them.
 */
public interface PendingStartupCommands {

    void add(ClientStartupCommand command);

    /** Removes and returns the pending commands. */
    List<ClientStartupCommand> take();
}
