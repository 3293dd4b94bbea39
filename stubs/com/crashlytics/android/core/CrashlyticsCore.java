/*
 * Stands in for Crashlytics' CrashlyticsCore kit (Fabric), which no registry serves: the app
 * only provides it for injection.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
}
