package com.pocketguideapp.sdk.event;

import com.pocketguideapp.sdk.model.Coordinates;
import com.pocketguideapp.sdk.model.SynchronizedPoint;
import com.pocketguideapp.sdk.poi.Poi;

/**
 * Asks for a route to a place of the guide, on foot, by car or by public transport. The target is
 * named by its kind, id and class, and located by its point.
 */
public class RouteEvent {

    public enum RouteMode {
        Pedestrian, Car, PublicTransport
    }

    /** The kinds of places a route leads to. */
    public enum TargetType {
        poi
    }

    private final TargetType targetType;

    private final long targetId;

    private final Class<?> targetClass;

    private final RouteMode routeMode;

    private final SynchronizedPoint synchronizedPoint;

    public RouteEvent(TargetType targetType, long targetId, Class<?> targetClass, RouteMode routeMode,
            Coordinates location) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.targetClass = targetClass;
        this.routeMode = routeMode;
        this.synchronizedPoint = new SynchronizedPoint(location.getLatitude(), location.getLongitude());
    }

    public RouteEvent(Poi poi, RouteMode routeMode) {
        this(TargetType.poi, poi.getId(), Poi.class, routeMode, poi.getLocation());
    }

    public RouteMode getRouteMode() {
        return routeMode;
    }

    public SynchronizedPoint getSynchronizedPoint() {
        return synchronizedPoint;
    }
}
