package hu.belmevo.map.event;

/**
 * The user shows or hides the recorded track on the map.
 */
public class TrackLogEvent {

	private final boolean visible;

	public TrackLogEvent(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
