package hu.belmevo.remote.vo;

import java.io.Serializable;

/**
 * A command the app is started with: from a link, or pending on the back end.
 */
public abstract class ClientStartupCommand implements Serializable {
}
