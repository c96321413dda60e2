/*
 * Drives the ShowPointsOnMap activity end to end under Robolectric. A local tile server is started
 * and written into the "settings" preferences, and one point is handed over through the intent.
 * The test then checks the map's centre and zoom, that drawing stores tiles in the temporary
 * cache, and that tapping the marker starts the list activity. The tile server and cache directory
 * are set before the activity is built, so they are in place when the map first asks for tiles.
 * The finally block resets the static tile server setting and stops the server even when an
 * assertion fails.
 */
package bpower.mobile.client.yixingmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;

import bpower.mobile.client.R;
import bpower.mobile.lib.PoistionInfor;
import bpower.stub.tiles.TileServer;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.Overlay;
import com.oblerio.android.maps.TileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowPointsOnMapTest {

	@Rule
	public TemporaryFolder m_cTemp = new TemporaryFolder();

	@Test
	public void h6OfflineMapMarksPointsDrawsTilesAndOpensTheList() throws Exception {
		// Port 0 asks for any free port, which is why the URL is read back from the server instead
		// of being fixed.
		TileServer cServer = TileServer.start(0);
		try {
			// the map's setting that points the tile hosts at the tile server
			RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
					.putString("tileserver", cServer.getUrl()).commit();
			TileManager.setCacheDir(m_cTemp.getRoot().getPath());
			PoistionInfor p = new PoistionInfor();
			p.setTitle("粤B12345");
			// The message holds CRLF-separated key=value lines; the list intent is expected to
			// carry these same pairs joined with ';'.
			p.setMsg("车牌号=粤B12345\r\n车类=出租车");
			p.setLng(114.058);
			p.setLat(22.543);
			ArrayList<PoistionInfor> points = new ArrayList<PoistionInfor>();
			points.add(p);
			Intent i = new Intent("bpower.mobile.yixingmap.ShowPointsOnMap", Uri.parse("calltype://w000000"));
			i.putParcelableArrayListExtra("points", points);
			i.putExtra("FormTitle", "车辆分布");
			i.putExtra("QueryType", "出租车");
			i.putExtra("QueryKind", "清单");
			// The manifest must resolve this action plus the calltype data to ShowPointsOnMap; if
			// the intent filter stops matching, the test fails here and not later with a confusing
			// error.
			assertEquals(ShowPointsOnMap.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(i, 0).activityInfo.name);
			ShowPointsOnMap a = Robolectric.buildActivity(ShowPointsOnMap.class, i).setup().get();

			MapView v = (MapView) a.findViewById(R.id.bmapView);
			// The centre is held in integer E6 micro-degrees, so it is divided by 1E6; the 1e-5
			// tolerance absorbs the rounding into that integer form.
			assertEquals(114.058, v.getMapCenter().getLongitudeE6() / 1E6, 1e-5);
			assertEquals(22.543, v.getMapCenter().getLatitudeE6() / 1E6, 1e-5);
			assertEquals(9, v.getModel().getZoom());

			// drawing asks the tile server for the tiles around the centre
			v.measure(480, 800);
			// Drawing only works on a measured and laid-out view, so the view is sized to the same
			// 480x800 as the bitmap canvas.
			v.layout(0, 0, 480, 800);
			v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			File cZoom = new File(m_cTemp.getRoot(), "9");
			// Tiles arrive asynchronously, so the loop polls up to 100 times at 50 ms (about 5 s).
			// Each pass idles the main looper so that posted callbacks run, and the loop stops
			// once the zoom-9 folder holds a file.
			for (int n = 0; n < 100 && (cZoom.list() == null || cZoom.list().length == 0); n++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(cZoom.list().length > 0);

			// a tap on the marker opens the target's list
			List<Overlay> overlays = v.getOverlays();
			assertEquals(1, overlays.size());
			// The same point in E6 form, 22.543 -> 22543000, is projected to pixels. The tap lands
			// 5 pixels above it and must still count as a hit on the marker.
			Point pt = v.getProjection().toPixels(new GeoPoint(22543000, 114058000), null);
			assertTrue(overlays.get(0).onTap(v.getProjection().fromPixels(pt.x, pt.y - 5), v));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals("bpower.mobile.app.CHAXUN", next.getAction());
			assertEquals("chaxun://gpscall", next.getDataString());
			assertEquals("车牌号=粤B12345;车类=出租车", next.getStringExtra("sVehList"));
		} finally {
			TileManager.setTileServer(null);
			cServer.stop();
		}
	}
}
