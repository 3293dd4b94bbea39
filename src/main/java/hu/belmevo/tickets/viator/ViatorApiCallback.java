package hu.belmevo.tickets.viator;

/**
 * One Viator call for {@link ViatorApiCallController}: call() runs in the background, and its
 * result comes back to onResult on the main thread.
 */
public abstract class ViatorApiCallback<T> {

    public abstract T call() throws Exception;

    public abstract void onResult(T result);
}
