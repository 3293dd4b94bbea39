package hu.belmevo.map.tap;

import de.greenrobot.event.EventBus;

import hu.belmevo.map.event.PoiSelectedEvent;

/**
 * A tap controller that acts on the tapped markers: it takes the map's selection events while
 * enabled.
 */
public abstract class TapHandler implements TapController {

	protected final EventBus eventBus;

	protected TapHandler(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	@Override
	public void enable() {
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	@Override
	public void disable() {
		eventBus.unregister(this);
	}

	public void onEventMainThread(PoiSelectedEvent event) {
		for (Object item : event.getItems()) {
			if (item != null) {
				onTap(item);
			}
		}
	}

	/** Acts on a tapped marker. */
	protected abstract void onTap(Object item);
}
