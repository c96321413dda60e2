package bpower.mobile.w009103_security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.start.StartApp;
import bpower.stub.server.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs F7-F8 (safety checks): the menu built from BPCEParam.ini for the user's type, and the
 * safety form behind action bpower.mobile.w009103_security (draft, people, photo, submit), from
 * the app's start (执法人员 张明, menu w009103).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

	/**
	 * Set at the start of each test; it stays null when a test fails before starting it, which
	 * StartApp.stop allows.
	 */
	private StubServer m_cServer;

	@After
	public void tearDown() throws Exception {
		// Without this the app's kernel, kept in a static field, would carry over into the next
		// test.
		StartApp.stop(m_cServer);
	}

	/** The button sText of a menu screen, once its buttons are there: pressed, and the screen it opens. */
	private static Activity press(Activity a, String sText) throws Exception {
		LinearLayout lyt = (LinearLayout) a.findViewById(R.id.lyt_notification);
		// Polls at most 200 times with 50 ms sleeps (about 10 s); more than one child means the
		// buttons have been added after the first view.
		assertTrue(StartApp.waitFor(() -> lyt.getChildCount() > 1, 200)); // the hidden text, then the buttons
		// Every button whose text equals sText is clicked; a click only queues the screen's
		// intent, which next() then builds, throwing when nothing was started.
		for (int i = 0; i < lyt.getChildCount(); i++)
			if (lyt.getChildAt(i) instanceof Button && sText.equals(((Button) lyt.getChildAt(i)).getText().toString()))
				lyt.getChildAt(i).performClick();
		return StartApp.next();
	}

	@Test
	public void f7SafetyMenuBuildsButtons() throws Exception {
		m_cServer = StubServer.start(0);
		Activity a = StartApp.open(StartApp.start(m_cServer, StartApp.ZHANG_MING), "w009103"); // 执法人员
		// an entry with its own section opens it as a sub-menu
		Activity b = press(a, "企业安全检查");
		// Counted after the sub-menu press, so the count covers the fully built top menu of five
		// children.
		assertEquals(5, ((LinearLayout) a.findViewById(R.id.lyt_notification)).getChildCount());
		assertEquals("企业安全检查", b.getTitle().toString());
		Activity f = press(b, "沿途检查");
		assertEquals("calltype://w009103", f.getIntent().getDataString());
		assertEquals("沿途检查", f.getIntent().getStringExtra("onclickname"));
		// hint 2: the meeting form
		f = press(a, "安全工作会议检查");
		assertTrue(f instanceof C031_SecurityActivity);
		assertEquals("calltype://w009104", f.getIntent().getDataString());
	}

	/** The device's media store, which Android asks to scan a camera's file:// output before starting the camera (here the file stays). */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		public android.os.Bundle call(String sMethod, String sArg, android.os.Bundle cExtras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(sArg)));
			return b;
		}
		/**
		 * Returning true lets the provider count as created; the other operations return null or
		 * 0.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void f8SafetyFormDraftThenSubmit() throws Exception {
		m_cServer = StubServer.start(0);
		// Registered before any screen opens, so the media-store call made when the photo button
		// is pressed finds this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Activity m = StartApp.open(StartApp.start(m_cServer, StartApp.ZHANG_MING), "w009103");
		C031_SecurityActivity a = (C031_SecurityActivity) press(m, "安全工作会议检查");
		((EditText) a.findViewById(R.id.c006_object_name)).setText("六月安全例会");
		((EditText) a.findViewById(R.id.c006_ETContent)).setText("学习安全生产法");
		// people picked by pinyin initials
		a.findViewById(R.id.c006_ETOtherBtn).performClick();
		// The cast below needs the latest dialog to be a DialogAutoComDragList, so the test polls
		// until it is.
		assertTrue(StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogAutoComDragList, 200));
		DialogAutoComDragList d = (DialogAutoComDragList) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.acdl_et_input)).setText("zm");
		ListView lv = (ListView) d.findViewById(R.id.acdl_listview_content);
		assertEquals(1, lv.getAdapter().getCount());
		// The row is built straight from the adapter and handed to performItemClick with position
		// 0.
		TextView cRow = (TextView) lv.getAdapter().getView(0, null, lv);
		assertEquals("张明-1", cRow.getText().toString());
		lv.performItemClick(cRow, 0, 0);
		d.findViewById(R.id.acdl_ok).performClick();
		// The row text carries a "-1" suffix; the chosen field holds only the name.
		assertEquals("张明", ((EditText) a.findViewById(R.id.c006_ETOther)).getText().toString());
		// a photo from the camera (the device's camera app, not a screen of this app)
		a.findViewById(R.id.c001_bphoto).performClick();
		// camera() consumes the queued capture intent, writes the seed photo where the form asked
		// and delivers RESULT_OK.
		File cPhoto = StartApp.camera(m_cServer, a);
		// Only saves the draft; nothing is submitted yet.
		a.findViewById(R.id.c001_bsave).performClick();

		// the draft fills the form opened again
		C031_SecurityActivity b = (C031_SecurityActivity) press(m, "安全工作会议检查");
		b.findViewById(R.id.c001_bsavelist).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the draft list is taken as the draft saved above.
		shadowOf(dlg).clickOnItem(0);
		assertEquals("六月安全例会", ((EditText) b.findViewById(R.id.c006_object_name)).getText().toString());
		assertEquals("张明", ((EditText) b.findViewById(R.id.c006_ETOther)).getText().toString());
		// One attachment row shows the photo came back with the draft.
		assertEquals(1, ((ListView) b.findViewById(R.id.c001_lvatta)).getAdapter().getCount());

		b.findViewById(R.id.c001_bsubmit).performClick();
		// Polled for up to about 10 s, since the screen finishes only once the submit is done.
		assertTrue(StartApp.waitFor(() -> b.isFinishing(), 200));
		String sKey = StartApp.db(m_cServer, "select 活动流水号 from 安全生产活动 where 活动主题='六月安全例会'");
		assertEquals("张明", StartApp.db(m_cServer, "select 参加人员 from 安全生产活动 where 活动流水号=" + sKey));
		assertEquals("安全生产活动", StartApp.db(m_cServer, "select 所属类别 from 安全附件 where 所属代码='" + sKey + "'"));
		// The stored file name carries a prefix up to its first underscore; the regex strips it,
		// e.g. "k_a.jpg" becomes "a.jpg", so it can match the photo's name.
		assertEquals(cPhoto.getName(), StartApp.db(m_cServer, "select 文件名称 from 安全附件 where 所属代码='" + sKey + "'")
				.replaceAll("^[^_]*_", ""));
		// After the submit, no file whose name starts with that prefix is left in the bpower
		// folder.
		assertEquals(0, new File(PublicTools.PATH_BPOWER).list((dir, name) -> name.startsWith("安全检查_")).length);
	}
}
