package hu.belmevo.bundle.Washington_lite.db;

import com.pocketguideapp.sdk.db.BelmeVoProvider;

/**
 * Handles requests made in conjunction with locally stored content.
 */
public class ContentProvider extends BelmeVoProvider
{
}
