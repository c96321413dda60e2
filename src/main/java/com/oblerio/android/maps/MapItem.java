package com.oblerio.android.maps;

// One tile of the map model's tile pattern, with its drawing state.
class MapItem {
	int tileX;
	int tileY;
	boolean drawn;      // painted into the view's buffer
	boolean layerDrawn; // overlay layer painted
	boolean loaded;     // tile data held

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
