/*
 * Stands in for the Skobbler SKMaps SDK's SKNavigationState (served only by its vendor): an update
 * of a running navigation, of which the app reads nothing.
 */
package com.skobbler.ngx.navigation;

public class SKNavigationState {
}
