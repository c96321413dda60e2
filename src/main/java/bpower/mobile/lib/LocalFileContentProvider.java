/*
 * Serves local files for content URIs. openFile opens a read-only descriptor for the URI's path
 * only when its canonical form lies under PublicTools.PATH_BPOWER or /data/data/com.bpower/.
 * openAssetFile looks a file name up in PATH_BPOWER/dir_img/, then /data/data/com.bpower/, then
 * the app's assets. When one of the first two exists, it builds a content URI on that absolute
 * path and delegates to ContentProvider.openAssetFile, whose default calls openFile, so the same
 * directory check applies. Every other provider operation throws UnsupportedOperationException.
 */
package bpower.mobile.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * 加载android本地文件的Provider
 */
public class LocalFileContentProvider extends ContentProvider {

	public static final String BASE_JS_PATH = "/data/data/com.liu/img/";
	public String jsName = "ic_launcher.png";// 根据文件名设置
	private final static String URI_PREFIX = "content://com.bpower";

	public static String constructUri(String url) {
		System.out.println("-------------------------->>>>>>>>>>>> consstructUri");
		final Uri uri = Uri.parse(url);
		return uri.isAbsolute() ? url : URI_PREFIX + url;
	}

	/**
	 * 以只读方式打开uri路径所指的文件，mode参数不使用
	 */

	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		System.out.println("-------------------------->>>>>>>>>>>> openFile");

		File file = new File(uri.getPath());
		try {
			// Canonicalizing resolves ".." segments and links first, so the prefix check below
			// compares real locations.
			file = file.getCanonicalFile();
			if (!isWithin(file, PublicTools.PATH_BPOWER)
					&& !isWithin(file, "/data/data/com.bpower/")) {
				throw new FileNotFoundException(uri.toString());
			}
		} catch (FileNotFoundException e) {
			// The rejection is rethrown as is; any other IOException from canonicalizing also
			// becomes FileNotFoundException.
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(uri.toString());
		}
		ParcelFileDescriptor parcel = ParcelFileDescriptor.open(file,
				ParcelFileDescriptor.MODE_READ_ONLY);
		return parcel;
	}

	/**
	 * The file must already be canonical. Adding a trailing separator stops sibling names from
	 * matching: with base /data/data/com.bpower, the path /data/data/com.bpowerx/a fails, while
	 * the base itself or /data/data/com.bpower/a passes.
	 */
	private static boolean isWithin(File file, String base) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String filePath = file.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, final String mode)
			throws FileNotFoundException {
		System.out.println("-------------------------->>>>>>>>>>>> openAFile");
		AssetManager am = getContext().getAssets();

		// Dropping the leading slash turns "/ic.png" into the name "ic.png"; nested segments stay
		// in the name.
		String path = uri.getPath().substring(1);
		Log.e("path:", path);// 是文件名
		String tpath = PublicTools.PATH_BPOWER + "dir_img/" + path;
		File file = new File(tpath);
		AssetFileDescriptor descriptor = null;

		if (file.exists()) {
			Log.e("path2:", tpath);
			Uri turi = Uri.parse("content://com.bpower" + tpath);
			descriptor = super.openAssetFile(turi, mode);

		} else {

			tpath = "/data/data/com.bpower/" + path;
			File file1 = new File(tpath);

			if (file1.exists()) {
				Log.e("path2:", tpath);
				Uri turi = Uri.parse("content://com.bpower" + tpath);
				descriptor = super.openAssetFile(turi, mode);
			}

			else
				try {
					// Asset fallback. If openFd fails, the original URI goes to the base method,
					// which ends in openFile and its directory check.
					descriptor = am.openFd(path);
				} catch (IOException e) {
					e.printStackTrace();
					descriptor = super.openAssetFile(uri, mode);
				}
		}
		return descriptor;

	}

	@Override
	public boolean onCreate() {
		System.out.println("-------------------------->>>>>>>>>>>>oncreate");
		// Returning true reports the provider as loaded; it keeps no state to set up.
		return true;

	}

	/**
	 * 不支持的方法
	 * **/
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

}
