package com.pocketguideapp.sdk.bundle;

import android.database.Cursor;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;

import java.math.BigDecimal;

/**
 * A bundle ("package") row: a city's tours sold and downloaded together. Its string id is the
 * uuid the back end and the download server know it by; its bundle id is the local row id.
 */
public class Bundle2 {
	private final long bundleId;
	private final String id;
	private final long cityId;
	private final String name;
	private final int priceInCents;
	private final int status;
	private final int type;
	private final String accessLevel;
	private final String language;
	private final int tourCount;
	private final int ownership;
	private final boolean bonus;
	private final boolean videoPartner;
	private final boolean mapEnabled;
	private final String pageUrl;
	private final boolean downloaded;
	private final boolean partiallyDownloaded;

	public Bundle2(Cursor c) {
		bundleId = c.getLong(c.getColumnIndexOrThrow("_id"));
		id = c.getString(c.getColumnIndexOrThrow("uuid"));
		cityId = c.getLong(c.getColumnIndexOrThrow("city"));
		name = c.getString(c.getColumnIndexOrThrow("name"));
		priceInCents = c.getInt(c.getColumnIndexOrThrow("price_in_cents"));
		status = c.getInt(c.getColumnIndexOrThrow("status"));
		type = c.getInt(c.getColumnIndexOrThrow("type"));
		accessLevel = c.getString(c.getColumnIndexOrThrow("access_level"));
		language = c.getString(c.getColumnIndexOrThrow("language"));
		tourCount = c.getInt(c.getColumnIndexOrThrow("tour_count"));
		ownership = c.getInt(c.getColumnIndexOrThrow("ownership"));
		bonus = c.getInt(c.getColumnIndexOrThrow("bonus")) != 0;
		videoPartner = c.getInt(c.getColumnIndexOrThrow("video_partner")) != 0;
		mapEnabled = c.getInt(c.getColumnIndexOrThrow("map_enabled")) != 0;
		pageUrl = c.getString(c.getColumnIndexOrThrow("page_url"));
		downloaded = c.getInt(c.getColumnIndexOrThrow("downloaded")) != 0;
		partiallyDownloaded = c.getInt(c.getColumnIndexOrThrow("partially_downloaded")) != 0;
	}

	/** The local row id. */
	public long getBundleId() {
		return bundleId;
	}

	/** The uuid. */
	public String getId() {
		return id;
	}

	/** The uuid, as the key of downloads and of the primary bundle. */
	public String getKey() {
		return id;
	}

	/** The uuid, as kept in saved state. */
	public String getRef() {
		return id;
	}

	/** The uuid, as the download address given to the download action. */
	public String getUrl() {
		return id;
	}

	public Uri getUri() {
		return ProviderUris.forBundle(bundleId);
	}

	public long getCityId() {
		return cityId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public BigDecimal getPrice() {
		return BigDecimal.valueOf(priceInCents, 2);
	}

	public boolean isFree() {
		return priceInCents == 0;
	}

	/** 1 when the bundle is on sale. */
	public int getStatus() {
		return status;
	}

	public boolean isActive() {
		return status == 1;
	}

	/** 1 for a bundle of one tour, else 0. */
	public int getType() {
		return type;
	}

	/** "TESTER" for a bundle given to testers. */
	public String getAccessLevel() {
		return accessLevel;
	}

	/** The language chosen for the download; null until one is chosen. */
	public String getLanguage() {
		return language;
	}

	public String getLanguageCode() {
		return language;
	}

	public int getCount() {
		return tourCount;
	}

	/** Whether the user owns it: bought, or gained with a bonus. */
	public boolean isPurchased() {
		return ownership > 0;
	}

	public boolean isOwned() {
		return ownership > 0;
	}

	public boolean isBonus() {
		return bonus;
	}

	public boolean isVideoPartner() {
		return videoPartner;
	}

	public boolean isMapEnabled() {
		return mapEnabled;
	}

	/** The web page of the bundle's info tab. */
	public String getPageUrl() {
		return pageUrl;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isInstalled() {
		return downloaded;
	}

	public boolean isPartiallyDownloaded() {
		return partiallyDownloaded;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Bundle2 && ((Bundle2) o).bundleId == bundleId;
	}

	@Override
	public int hashCode() {
		return (int) bundleId;
	}
}
