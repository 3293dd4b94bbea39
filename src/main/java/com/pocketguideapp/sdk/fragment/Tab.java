package com.pocketguideapp.sdk.fragment;

/**
 * The tab a web controller shows its page in.
 */
public enum Tab {
    INFO
}
