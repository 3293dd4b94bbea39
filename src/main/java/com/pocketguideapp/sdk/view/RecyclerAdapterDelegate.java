package com.pocketguideapp.sdk.view;

/**
 * An {@link AdapterDelegate} whose rows may take the whole width of a grid; all its rows can be
 * tapped.
 */
public interface RecyclerAdapterDelegate extends AdapterDelegate {

    boolean isFullSpan(int position);

    @Override
    default boolean isItemEnabled(int position) {
        return true;
    }
}
