package hu.belmevo.download;

/**
 * Posted (sticky) while a city map downloads: the title of the download and its percentage.
 */
public class DownloadProgressEvent {
	private final String title;
	private final int percentage;

	public DownloadProgressEvent(String title, int percentage) {
		this.title = title;
		this.percentage = percentage;
	}

	public String getTitle() {
		return title;
	}

	public int getPercentage() {
		return percentage;
	}
}
