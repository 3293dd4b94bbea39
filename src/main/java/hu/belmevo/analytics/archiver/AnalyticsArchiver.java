package hu.belmevo.analytics.archiver;

import com.pocketguideapp.sdk.file.FileSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Appends analytics records, one a line, to the current batch file; takeBatch hands the batch
 * over for upload and starts a new one.
 */
@Singleton
public class AnalyticsArchiver implements ArchiverHelper {

    private final FileSystem fileSystem;

    private File directory;

    @Inject
    public AnalyticsArchiver(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public synchronized void start() {
        directory = fileSystem.getDirectory("analytics");
        fileSystem.mkdirs(directory);
    }

    @Override
    public synchronized void archive(String record) {
        if (directory == null) {
            return;
        }
        try (Writer writer = new FileWriter(new File(directory, "current"), true)) {
            writer.write(record);
            writer.write('\n');
        } catch (IOException e) {
            // analytics are best effort: a record that cannot be written is lost
        }
    }

    /**
     * @return a batch left from an upload that failed, else the file of the records written so
     *         far, or null when there are none
     */
    public synchronized File takeBatch() {
        if (directory == null) {
            return null;
        }
        final File[] left = directory.listFiles((dir, name) -> name.startsWith("batch-"));
        if (left != null && left.length > 0) {
            Arrays.sort(left);
            return left[0];
        }
        final File current = new File(directory, "current");
        final File batch = new File(directory, "batch-" + System.currentTimeMillis());
        return current.renameTo(batch) ? batch : null;
    }
}
