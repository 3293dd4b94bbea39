package hu.belmevo.apploader.event;

/**
 * Posted by the loader as its steps are done.
 */
public class DownloadProgressEvent {

    private final int progress;

    private final int max;

    public DownloadProgressEvent(int progress, int max) {
        this.progress = progress;
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }
}
