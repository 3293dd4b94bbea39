/*
 * Stands in for the Skobbler SKMaps SDK's SKMapPOI (served only by its vendor): a point of the
 * map data itself; the stand-in map has none, so it is never selected.
 */
package com.skobbler.ngx.map;

public class SKMapPOI {
}
