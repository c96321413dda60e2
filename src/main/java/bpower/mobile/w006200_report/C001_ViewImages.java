/*
 * Displays either a single image or a swipeable series of attachment images. A byte-array extra
 * bmp is decoded and shown alone, with no swiping. Otherwise the url and file arrays, count and
 * start position are clamped, and a GestureDetector moves m_nPosition on horizontal flings.
 * showImage then decides per index whether to decode the local file, fetch it first, or show
 * nothing. GetAttachExecutor writes a fetched attachment to the local path, and onREDone calls
 * showImage again, which now finds the file. setBitmap owns the single shown Bitmap and recycles
 * the previous one, including on destroy.
 */
package bpower.mobile.w006200_report;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片浏览，左右滑动切换。
 * 两种启动方式：
 * 1. 显式启动，附加 url[]（服务器上的存放位置）、file[]（本地路径，非图片为 ""），同一下标属同一附件，
 *    position 为起始下标，count 为个数；本地文件不存在而有 url 时，经服务器取附件存到 file 后显示。
 * 2. 动作 bpower.mobile.w006200_report.C001_ViewImages，附加 bmp（单张图片的字节），只显示这一张。
 */
public class C001_ViewImages extends BPowerRPCActivity {
	/**
	 * Request id for attachment fetches, checked in both RPC callbacks.
	 */
	private static final int ID_GETATTACH = 1;
	/** 解码时图片长边不超过此值，以免大照片占满内存 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Parallel to m_arrayFile by index; the file array bounds the count, and this one may be
	 * shorter or absent.
	 */
	private String[] m_arrayUrl;
	private String[] m_arrayFile;
	private int m_nPosition = 0;
	private int m_nCount = 0;
	private ImageView m_imageView;
	/**
	 * The only Bitmap held; it is changed only through setBitmap so the previous one gets
	 * recycled.
	 */
	private Bitmap m_bmp;
	/**
	 * Stays null in single-image mode, so onTouchEvent passes touches straight on.
	 */
	private GestureDetector m_gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c001_layout_imges);
		m_imageView = (ImageView) findViewById(R.id.c001_viewimg);

		Bundle bundle = getIntent().getExtras();
		byte[] bytes = (bundle == null) ? null : bundle.getByteArray("bmp");
		if (bytes != null) {
			// 单张图片
			setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			// Returning here leaves m_gesture null and the count 0, so there is no swiping and no
			// counter title.
			return;
		}
		if (bundle != null) {
			m_arrayUrl = bundle.getStringArray("url");
			m_arrayFile = bundle.getStringArray("file");
			m_nCount = bundle.getInt("count", 0);
			m_nPosition = bundle.getInt("position", 0);
		}
		if (m_arrayFile == null) {
			m_arrayFile = new String[0];
		}
		// count 不超过数组长度；列表控件的调用者可能传 -1 之类越界的位置
		m_nCount = Math.min(m_nCount, m_arrayFile.length);
		// Example: count 5 with a 3-element file array becomes 3; count 0, or no extras at all,
		// closes the activity.
		if (m_nCount <= 0) {
			PublicTools.displayToast("没有可显示的图片");
			finish();
			return;
		}
		// Clamps the position into 0..count-1; with count 3, -1 becomes 0 and 7 becomes 2.
		m_nPosition = Math.max(0, Math.min(m_nPosition, m_nCount - 1));

		m_gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are ignored, so they never change the image.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// 向左滑看下一张，向右滑看上一张
				int pos = m_nPosition + (velocityX < 0 ? 1 : -1);
				// There is no wrap-around: a fling past the first or last image does nothing.
				if (pos < 0 || pos >= m_nCount) {
					return false;
				}
				m_nPosition = pos;
				showImage();
				return true;
			}
		});
		showImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_gesture != null && m_gesture.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 显示当前下标的图片：本地文件存在则直接显示，否则有 url 时先从服务器取。
	 */
	private void showImage() {
		setTitle(String.format("%d/%d", m_nPosition + 1, m_nCount));
		String sFile = m_arrayFile[m_nPosition];
		// A url is used only if that array reaches the current index.
		String sUrl = (m_arrayUrl != null && m_nPosition < m_arrayUrl.length) ? m_arrayUrl[m_nPosition] : null;
		if (sFile == null || "".equals(sFile)) {
			setBitmap(null);
			PublicTools.displayToast("该附件不是图片");
		} else if (new File(sFile).exists()) {
			setBitmap(decodeFile(sFile));
		} else if (sUrl != null && !"".equals(sUrl)) {
			// The view is cleared before the fetch so the previous image does not stay under the
			// new counter.
			setBitmap(null);
			GetAttachExecutor cExecutor = new GetAttachExecutor(m_nPosition, sUrl, sFile);
			cExecutor.setIDTitle(ID_GETATTACH, null, "正在取附件...");
			cExecutor.start();
		} else {
			setBitmap(null);
			PublicTools.displayToast("图片文件不存在");
		}
	}

	/**
	 * Reads only the bounds first, then doubles the sample size until the long side fits MAX_SIDE.
	 * Example: 4000x3000 gives 4000, then 2000, then 1000, so sample 4 and a 1000x750 bitmap.
	 */
	private static Bitmap decodeFile(String sFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sFile, opts);
		int nSample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / nSample > MAX_SIDE) {
			nSample *= 2;
		}
		// A fresh Options drops inJustDecodeBounds, so this second decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = nSample;
		return BitmapFactory.decodeFile(sFile, opts);
	}

	/** 换上新图片后释放原来的 */
	private void setBitmap(Bitmap bmp) {
		Bitmap old = m_bmp;
		m_bmp = bmp;
		m_imageView.setImageBitmap(bmp);
		// Passing the bitmap already shown must not recycle the one now on screen.
		if (old != null && old != bmp) {
			old.recycle();
		}
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		// 取回的若仍是当前这张才显示，期间已滑到别处则不动
		if (nID == ID_GETATTACH && ((GetAttachExecutor) cExec).m_nIndex == m_nPosition) {
			showImage();
		}
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
		super.onREError(cExec, nID, nCode, sError);
		if (nID == ID_GETATTACH) {
			PublicTools.displayToast(String.format("取附件失败: %s", sError));
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the last bitmap before the activity is torn down.
		setBitmap(null);
		super.onDestroy();
	}

	/**
	 * 取附件（移动业务管理器.取附件）存到本地文件，失败时删除不完整的文件
	 */
	class GetAttachExecutor extends AndroidRPCThreadExecutor {
		/**
		 * Index this fetch was started for; onREDone compares it with m_nPosition.
		 */
		final int m_nIndex;
		private final String m_sUrl;
		private final String m_sFile;

		GetAttachExecutor(int nIndex, String sUrl, String sFile) {
			// The activity serves as both owner and wait callback.
			super(ClientKernel.getKernel(), C001_ViewImages.this, C001_ViewImages.this, 0);
			m_nIndex = nIndex;
			m_sUrl = sUrl;
			m_sFile = sFile;
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer();
			File file = new File(m_sFile);
			File dir = file.getParentFile();
			// Creates missing parent folders so FileOutputStream can open the path.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			try {
				OutputStream cStream = new FileOutputStream(file);
				// GetAttach writes the attachment into the stream and returns 0 on success; the
				// finally closes the file even if the call throws.
				try {
					m_nTotalResult = MobileWorkManager.GetAttach(this, m_sUrl, 0, cStream, sErrMsg);
				} finally {
					cStream.close();
				}
			} catch (Exception e) {
				m_nTotalResult = -1;
				sErrMsg.append(e.toString());
			}
			// Any nonzero result, including an exception, deletes the partial file, so showImage
			// will not decode it and will fetch again next time.
			if (m_nTotalResult != 0) {
				file.delete();
				m_sError = sErrMsg.toString();
			}
			return m_nTotalResult;
		}
	}
}
