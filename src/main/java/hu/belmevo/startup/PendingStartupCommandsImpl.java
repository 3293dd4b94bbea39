/*
 * Holds startup commands in one list guarded by the instance lock; add appends and take empties
 * it.
 */
package hu.belmevo.startup;

import hu.belmevo.remote.vo.ClientStartupCommand;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the pending commands for the life of the process.
 */
@Singleton
public class PendingStartupCommandsImpl implements PendingStartupCommands {

    private final List<ClientStartupCommand> commands = new ArrayList<ClientStartupCommand>();

    @Inject
    public PendingStartupCommandsImpl() {
    }

    @Override
    public synchronized void add(ClientStartupCommand command) {
        commands.add(command);
    }

    @Override
    public synchronized List<ClientStartupCommand> take() {
        // Copying and then clearing under one lock means each command is returned by exactly one
        // take, and the returned list is not touched by later adds.
        final List<ClientStartupCommand> taken = new ArrayList<ClientStartupCommand>(commands);
        commands.clear();
        return taken;
    }
}
