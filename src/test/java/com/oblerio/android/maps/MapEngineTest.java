/*
 * Tests of the map library under Robolectric. Two tests run a local tile server: one fetches a
 * tile through TileManager into a temporary cache and checks its path, its PNG header and that a
 * second request is served from the cache; the other checks that a 404 download returns -2 and
 * leaves no file. The rest check the tile-coordinate arithmetic, tile file naming, and MapModel
 * projection, panning, touch-centring and zoom limits on a 480×800 viewport. The cache directory
 * and tile server are set through static TileManager calls, so each test sets what it needs.
 */
package com.oblerio.android.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import bpower.stub.tiles.TileServer;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map library: tiles from the tile server into the cache, and the tiling and projection rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapEngineTest {

	@Rule
	public TemporaryFolder m_cTemp = new TemporaryFolder();

	@Test
	public void h7TileManagerFetchesTileFromTileServerAndCachesIt() throws Exception {
		TileServer cServer = TileServer.start(0);
		try {
			assertTrue(TileManager.setCacheDir(m_cTemp.getRoot().getPath()));
			TileManager.setTileServer(cServer.getUrl() + "/");
			final int[] yLoaded = { 0 };
			// Counts only messages with arg1 51; the wait loop stops on the first, and the end of
			// the test checks there is exactly one.
			Handler cHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == 51)
						yLoaded[0]++;
				}
			};
			TileManager cTiles = new TileManager(RuntimeEnvironment.getApplication(), cHandler);
			// the ArcGIS tile of the fixed address, not cached yet, asked of the tile server
			assertFalse(new File(TileManager.getTilePath(656, 650, 5, 2)).exists());
			cTiles.getTile(2, 656, 650, 5);
			// Polls up to 200 × 50 ms (10 s), idling the main looper each time so posted messages
			// reach the handler.
			for (int i = 0; i < 200 && yLoaded[0] == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			File f = new File(TileManager.getTilePath(656, 650, 5, 2));
			// Layout is cache root, zoom folder, then a name whose leading letter comes from the
			// tile type (2 gives "v", 1 gives "i" below).
			assertEquals(m_cTemp.getRoot().getPath() + "/5/vx=656&y=650&z=5.map", f.getPath());
			byte[] yHead = new byte[4];
			try (FileInputStream in = new FileInputStream(f)) {
				assertEquals(4, in.read(yHead));
			}
			// The PNG signature bytes show the downloaded body was written to the cache file.
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, yHead);
			// the cached file is taken without a new download
			assertEquals(TileManager.Tile.TILE_STATE_LOADED, cTiles.getTile(2, 656, 650, 5).state);
			assertEquals(1, yLoaded[0]);
		} finally {
			// Clears the static server URL so later tests do not reach this stopped server.
			TileManager.setTileServer(null);
			cServer.stop();
		}
	}

	@Test
	public void h7TileMissingOnTheServerIsNotATile() throws Exception {
		TileServer cServer = TileServer.start(0);
		try {
			assertTrue(TileManager.setCacheDir(m_cTemp.getRoot().getPath()));
			// the tile server answers an unknown path with a bare 404, without a Content-Type
			String sPath = TileManager.getTilePath(656, 650, 5, 4);
			assertEquals(-2, new TileDownloader().download(RuntimeEnvironment.getApplication(),
					cServer.getUrl() + "/none", sPath));
			assertFalse(new File(sPath).exists());
		} finally {
			cServer.stop();
		}
	}

	@Test
	public void tileCoordinatesFromOriginAndResolution() {
		int[] t = new int[2];
		double[] off = new double[2];
		// level 0: 0.00237946 degrees a pixel from (-400, 400), 256-pixel tiles
		MapGeometry.toTileCoordinate(0, 0, 0, t, off);
		// 400 / (256 × 0.00237946) ≈ 656.66, so x and y both land in tile 656 with about 0.66 of a
		// tile left over.
		assertArrayEquals(new int[] { 656, 656 }, t);
		assertEquals(0.6613, off[0], 1e-4);
		MapGeometry.toTileCoordinate(114.05, 22.55, 9, t, off);
		// Inverts the conversion: x grows east from -400, y is measured downward from 400.
		assertEquals(114.05, (t[0] + off[0]) * 256 * MapGeometry.getResolution(9) - 400, 1e-8);
		assertEquals(22.55, 400 - (t[1] + off[1]) * 256 * MapGeometry.getResolution(9), 1e-8);
		// Level 10 gives resolution 0.
		assertEquals(0, MapGeometry.getResolution(10), 0);
		assertEquals("ix=3&y=4&z=12.map", new File(TileManager.getTilePath(3, 4, 12, 1)).getName());
		assertEquals(3, TileManager.getTileType("/m/12/iax=3&y=4&z=12.map"));
		assertEquals(2, TileManager.getTileType("/m/12/vax=3&y=4&z=12.map"));
	}

	@Test
	public void modelProjectionPanAndZoomLimits() {
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		MapView v = new MapView(a, (AttributeSet) null);
		MapModel m = v.getModel();
		m.setViewport(new Rect(0, 0, 480, 800));
		m.setCenter(114.05, 22.55, 6);
		double res = MapGeometry.getResolution(6);
		Projection p = v.getProjection();
		// The centre projects to the viewport middle; GeoPoint takes microdegrees.
		assertEquals(new Point(240, 400), p.toPixels(new GeoPoint(22550000, 114050000), null));
		// 100 pixels right and 100 pixels up each add 100 × res degrees.
		GeoPoint g = p.fromPixels(340, 300);
		assertEquals(114.05 + 100 * res, g.getLongitudeE6() / 1E6, 1e-6);
		assertEquals(22.55 + 100 * res, g.getLatitudeE6() / 1E6, 1e-6);
		// a drag of (dx, dy) pixels moves the centre dx east and dy north
		assertTrue(m.moveBy(100, -50));
		assertEquals(114.05 + 100 * res, m.longitude, 1e-9);
		assertEquals(22.55 - 50 * res, m.latitude, 1e-9);
		// a touch centres the map on the point touched
		g = p.fromPixels(140, 500);
		assertTrue(m.touchAt(140, 500));
		assertEquals(g.getLatitudeE6() / 1E6, m.latitude, 1e-6);
		assertEquals(g.getLongitudeE6() / 1E6, m.longitude, 1e-6);
		// Zoom 2 is refused (false) and leaves the zoom as it was; 9 is accepted.
		assertFalse(m.setZoom(2));
		assertTrue(m.setZoom(9));
		assertEquals(9, m.getCurrentZoom());
	}
}
