package com.pocketguideapp.sdk.purchase.events;

/**
 * Posted when the owned bundles changed, for example after a restore.
 */
public class PurchasesChangedEvent {
}
