package hu.belmevo.apploader.events;

import hu.belmevo.remote.vo.ClientStartupCommand;

/**
 * Posted when the user picks a command in the StartupCommandChooser.
 */
public class StartupCommandSelectedEvent {

    private final ClientStartupCommand command;

    public StartupCommandSelectedEvent(ClientStartupCommand command) {
        this.command = command;
    }

    public ClientStartupCommand getCommand() {
        return command;
    }
}
