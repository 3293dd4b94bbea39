package com.pocketguideapp.sdk.igp;

/**
 * Whether an item shown on the map has a partner offer.
 */
public enum IgpState {
	NONE
}
