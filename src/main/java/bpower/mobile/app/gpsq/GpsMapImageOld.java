/*
 * Reuses GpsMapImage's extras, points and map drawing, but shows them in native views instead of
 * the web page. showMap is overridden to set the image and hint texts directly and to log each
 * shown state in HintsAdapter with the time. The two buttons drive refreshMap and the result
 * screen.
 */
package bpower.mobile.app.gpsq;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 位置图 of the native GPS query (GpsQueryActivityOld): the map image and hints on native views
 * (gps_map_image), each shown state kept in the hints list; 刷新 asks the server again and the
 * content button opens the native result screen (action bpower.mobile.app.CHAXUN).
 */
public class GpsMapImageOld extends GpsMapImage implements View.OnClickListener {
	private HintsAdapter m_hints;

	@Override
	protected void initView() {
		PublicTools.setActivityLayout(this, R.layout.gps_map_image, m_sTitle);
		// m_hints must exist before showMap runs, since showMap returns early while it is null.
		m_hints = new HintsAdapter(this);
		((ListView) findViewById(R.id.gps_lvHints)).setAdapter(m_hints);
		Button btnContent = (Button) findViewById(R.id.gps_bContent);
		btnContent.setText(m_sContent);
		btnContent.setVisibility(m_bContentVisible ? View.VISIBLE : View.GONE);
		btnContent.setOnClickListener(this);
		((Button) findViewById(R.id.gps_bRefresh)).setOnClickListener(this);
		showMap();
	}

	@Override
	protected void showMap() {
		// Nothing is shown until initView has built the views.
		if (m_hints == null)
			return;
		byte[] yBmp = getMapBytes();
		if (yBmp != null)
			((ImageView) findViewById(R.id.gps_imgMap)).setImageBitmap(BitmapFactory.decodeByteArray(yBmp, 0, yBmp.length));
		((TextView) findViewById(R.id.gps_txtHint1)).setText(m_sHint1);
		((TextView) findViewById(R.id.gps_txtHint2)).setText(m_sHint2);
		HintsInfor hint = new HintsInfor();
		hint.sTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
		hint.sHint1 = m_sHint1;
		hint.sHint2 = m_sHint2;
		m_hints.addAttach(hint);
		// The cache is cleared after each display, so the next showMap, such as after a refresh,
		// redraws, and a handed-in bmp is shown only the first time.
		m_yBmp = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gps_bRefresh) {
			refreshMap();
		} else if (v.getId() == R.id.gps_bContent) {
			// List or details is decided by comparing the button text with the 清单 string. A caller
			// that labels the button 清单 gets the vehicle list.
			boolean bList = getString(R.string.gps_btn_qingdan).equals(m_sContent);
			if (bList && m_sVehList == null) {
				refreshMap(); // the range map comes without its list
				return;
			}
			Intent intent = new Intent("bpower.mobile.app.CHAXUN", Uri.parse("chaxun://gpscall"));
			intent.putExtra("QueryType", m_sQueryType);
			if (bList)
				intent.putExtra("sVehList", m_sVehList);
			else
				intent.putExtra("arrayContent", m_arrayContent);
			startActivity(intent);
		}
	}
}
