package com.pocketguideapp.sdk.rating.service;

/**
 * The back-end service that keeps the ratings of tours and POIs.
 */
public interface RatableService {
}
