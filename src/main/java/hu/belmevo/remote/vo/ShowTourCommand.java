/*
 * A startup command that names a tour by its numeric id. The no-argument constructor leaves the id
 * at 0.
 */
package hu.belmevo.remote.vo;

/**
 * Opens a tour.
 */
public class ShowTourCommand extends ClientStartupCommand {
	private long tourId;

	public ShowTourCommand() {
	}

	public ShowTourCommand(long tourId) {
		this.tourId = tourId;
	}

	public long getTourId() {
		return tourId;
	}
}
