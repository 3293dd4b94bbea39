package hu.belmevo.map.tap;

/**
 * The tap controller of maps that only show the tapped marker as selected.
 */
public enum DefaultTapController implements TapController {
	INSTANCE;

	@Override
	public void enable() {
	}

	@Override
	public void disable() {
	}
}
