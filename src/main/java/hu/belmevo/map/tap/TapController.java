package hu.belmevo.map.tap;

/**
 * Handles the user's taps on a map's markers while the map is in front.
 */
public interface TapController {

	void enable();

	void disable();
}
