package com.pocketguideapp.sdk.bundle.event;

/**
 * Posted when the user has picked the language of a download.
 */
public class LanguageSelectedEvent {
	private final String language;

	public LanguageSelectedEvent(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
