/*
 * Stands in for the Skobbler SKMaps SDK's SKAnimationSettings (served only by its vendor): how an
 * annotation appears on the map.
 */
package com.skobbler.ngx.map;

public enum SKAnimationSettings {
    ANIMATION_NONE, ANIMATION_POP_OUT
}
