/*
 * A mutable holder for one user's rating, its comment, the author's nickname and a creation time
 * already formatted for display. Each field stays null or 0 until its setter runs.
 */
package com.pocketguideapp.sdk.rating.pojo;

/**
 * One user's rating with its comment, as shown in a list of ratings.
 */
public class RatingItem {
	private String nickname;
	private String formattedCreationTime;
	/**
	 * The star count that RatingItemView shows. Nothing here limits its range.
	 */
	private int rating;
	private String comment;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFormattedCreationTime() {
		return formattedCreationTime;
	}

	public void setFormattedCreationTime(String formattedCreationTime) {
		this.formattedCreationTime = formattedCreationTime;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
