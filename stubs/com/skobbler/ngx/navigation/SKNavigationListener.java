/*
 * Stands in for the Skobbler SKMaps SDK's SKNavigationListener (served only by its vendor): told
 * of the progress of a navigation, on the thread that reports the positions.
 */
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {

    void onUpdateNavigationState(SKNavigationState state);

    void onDestinationReached();
}
