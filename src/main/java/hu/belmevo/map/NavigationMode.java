package hu.belmevo.map;

/**
 * How a map screen lays out its navigation drawer.
 */
public enum NavigationMode {
	/** A drawer over a map that reaches under the status bar. */
	NAVIGATION_DRAWER_NON_FIT_WINDOW
}
