package hu.belmevo.apploader.states;

import android.database.sqlite.SQLiteFullException;
import android.os.Message;

import com.pocketguideapp.sdk.download.errors.NotEnoughSpaceError;
import com.pocketguideapp.sdk.download.exception.NotEnoughSpaceException;
import com.state.machine.core.base.State;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;

/**
 * One step of the app loader. It proceeds to the next step when its work is done, or hands an
 * error to the loader's error state. The weight is its share of the loading progress.
 */
public class LoaderState extends State {

    /** Sent with the state as object; a state proceeds on the loader's looper when it gets it. */
    static final int PROCEED = 1001;

    protected final AppLoader loader;

    protected final EventBus eventBus;

    private final int weight;

    public LoaderState(AppLoader loader, EventBus bus, int weight) {
        this.loader = loader;
        this.eventBus = bus;
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public void enter() {
        loader.onEnter(this);
    }

    /**
     * Moves the loader to the next step; any thread may call it.
     */
    protected void proceed() {
        loader.sendMessage(PROCEED, this);
    }

    /** A write that fails for want of space reaches the loader as a NotEnoughSpaceError. */
    protected void handleError(Object error) {
        for (Object cause = error; cause instanceof Throwable; cause = ((Throwable) cause).getCause()) {
            if (cause instanceof SQLiteFullException || cause instanceof NotEnoughSpaceException) {
                loader.onError(new NotEnoughSpaceError((Throwable) error));
                return;
            }
        }
        loader.onError(error);
    }

    @Override
    public boolean processMessage(Message message) {
        if (message.what == PROCEED && message.obj == this) {
            loader.next(this);
            return true;
        }
        return false;
    }
}
