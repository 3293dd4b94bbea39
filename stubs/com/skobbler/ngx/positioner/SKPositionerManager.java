/*
 * Stands in for the Skobbler SKMaps SDK's SKPositionerManager (served only by its vendor): keeps
 * the current position that the map shows and passes each new one to the navigation.
 */
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {

    private static final SKPositionerManager INSTANCE = new SKPositionerManager();

    private volatile SKPosition currentPosition;

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentPosition = position;
        SKNavigationManager.getInstance().onPosition(position);
    }

    /** @return the last reported position, or null before the first */
    public SKPosition getCurrentGPSPosition() {
        return currentPosition;
    }
}
