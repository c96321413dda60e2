package com.oblerio.android.maps;

// struct TileCell
class TileCell {
	int x;
	int y;
	boolean marked;
	boolean queued;

	public TileCell() {
		reset();
	}

	public void reset() {
		x = 0;
		y = 0;
		marked = false;
		queued = false;
	}
};
