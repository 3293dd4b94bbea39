package hu.belmevo.analytics.archiver;

/**
 * Keeps analytics records until they are uploaded.
 */
public interface ArchiverHelper {

    void archive(String record);
}
