/*
 * Deletes one tracklog_item row by _id, notifies TRACKLOG_ITEMS observers and returns the deleted
 * count, which is 0 when no row had that id.
 */
package hu.belmevo.feed.dao;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;

import javax.inject.Inject;

public class DaoTracklogImpl implements TracklogDao {

    private final DatabaseProxy databaseProxy;

    @Inject
    public DaoTracklogImpl(DatabaseProxy databaseProxy) {
        this.databaseProxy = databaseProxy;
    }

    @Override
    public int delete(long tracklogItemId) {
        int count = databaseProxy.getWritableDatabase().delete("tracklog_item", "_id=?",
                new String[] { String.valueOf(tracklogItemId) });
        // The notification is sent even when count is 0.
        databaseProxy.notifyChange(ProviderUris.TRACKLOG_ITEMS);
        return count;
    }
}
