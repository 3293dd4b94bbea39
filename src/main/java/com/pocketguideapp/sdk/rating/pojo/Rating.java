package com.pocketguideapp.sdk.rating.pojo;

/**
 * The users' rating of an item: the average value (0..5) and how many ratings it is made of.
 */
public class Rating {
	private final float value;
	private final int count;

	public Rating(float value, int count) {
		this.value = value;
		this.count = count;
	}

	public float getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}
}
