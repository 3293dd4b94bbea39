package hu.belmevo.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.callback.ResultCallback;
import com.pocketguideapp.sdk.view.Section;
import com.pocketguideapp.sdk.view.ViewHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Shows the loaded items and then the pending row. While more pages remain, showing the pending
 * row loads the next page in the background, one at a time; the callback gets the page, or the
 * Throwable it failed with, and takes the items in.
 */
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Executor executor;

    private Section items;
    private Section pending;
    private Callable<?> pageLoader;
    private ResultCallback callback;

    private boolean hasMore;
    private boolean loading;

    @Inject
    public EndlessRecyclerViewAdapter(Executor executor) {
        this.executor = executor;
    }

    public void setup(Section items, Section pending, Callable<?> pageLoader, ResultCallback callback) {
        this.items = items;
        this.pending = pending;
        this.pageLoader = pageLoader;
        this.callback = callback;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Loads the next page, unless one is loading or there is none.
     */
    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return pageLoader.call();
                } catch (Throwable t) {
                    return t;
                }
            }

            @Override
            protected void onPostExecute(Object page) {
                loading = false;
                callback.onResult(page);
                notifyDataSetChanged();
            }
        }.executeOnExecutor(executor);
    }

    @Override
    public int getItemCount() {
        return items.getItemCount() + pending.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.getItemCount() ? items.getId() : pending.getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == items.getId() ? items : pending).onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int count = items.getItemCount();
        if (position < count) {
            holder.bind(items.getItem(position));
        } else {
            holder.bind(pending.getItem(position - count));
            loadMore();
        }
    }
}
