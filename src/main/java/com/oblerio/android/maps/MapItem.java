/*
 * Holds a tile position and three status flags; the constructor calls reset to clear them all to
 * zero or false.
 */
package com.oblerio.android.maps;

// struct MapItem
class MapItem {
	int tileX;
	int tileY;
	boolean drawn;
	boolean layerDrawn;
	boolean loaded;

	public MapItem() {
		reset();
	}

	public void reset() {
		tileX = 0;
		tileY = 0;
		drawn = false;
		layerDrawn = false;
		loaded = false;
	}
};
