/*
 * Turns a tile type and grid position into a cache file path, then fills that file from an offline
 * package or, failing that, queues a download. Queued tiles sit in a 30-slot table that three
 * lazily started worker threads poll. On success, a worker sends the handler a message with arg1
 * 51 and the file path. The cache directory and the server override are static and shared by all
 * instances.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class TileManager {

	/**
	 * Gets the success messages from the worker threads, not from the thread that called getTile.
	 */
	protected Handler handler;

	private Context context = null;

	/**
	 * Shared by the three tianditu URL builders. Each builder uses the current number and then
	 * advances it, wrapping from 7 back to 0.
	 */
	private int serverIndex = 0;

	/**
	 * Set by a constructor only while it is empty; setCacheDir can replace it later.
	 */
	private static String cacheDir = "";

	// Scheme and host (with port) that replace those of every tile URL; null keeps the coded hosts.
	private static String tileServer = null;

	protected Date lastCleanTime;

	protected TileWorker[] workers;
	protected TileCache cache;

	private OfflineMap offlineMap = null;

	private final static int tileNumberLimit = 100;

	public TileManager(Context cx, Handler h) {
		context = cx;
		handler = h;

		// When external storage is mounted, tiles go under its e511map/map/ folder; otherwise they
		// go under the app data path ending in e511map/files/map/.
		if (cacheDir == null || cacheDir.length() == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cacheDir = Environment.getExternalStorageDirectory()
						.toString();
				cacheDir += "/";
				cacheDir += "e511map";
			} else {
				cacheDir = Environment.getDataDirectory().toString();
				cacheDir += "/data/";
				cacheDir += "e511map";
				cacheDir += "/files";
			}

			cacheDir += "/map/";
		}

		cache = new TileCache();

		offlineMap = new OfflineMap();
		offlineMap.SearchMapFiles(null);
	}

	/**
	 * Every access locks the array, so acquire hands each queued tile to exactly one worker.
	 */
	private class TileCache {
		protected Tile[] tiles = null;

		public TileCache() {
			tiles = new Tile[30];
		}

		Tile find(String p) {
			synchronized (tiles) {
				for (int i = 0; i < tiles.length; i++) {
					if (tiles[i] != null
							&& tiles[i].path.equalsIgnoreCase(p)) {
						return tiles[i];
					}
				}
			}

			return null;
		}

		Tile acquire() {
			synchronized (tiles) {
				for (int i = 0; i < tiles.length; i++) {
					if (tiles[i] != null
							&& tiles[i].state == Tile.TILE_STATE_UNPROCESS) {
						tiles[i].state = Tile.TILE_STATE_LOADING;
						return tiles[i];
					}
				}
			}

			return null;
		}

		boolean remove(Tile e) {
			boolean result = false;

			synchronized (tiles) {
				for (int i = 0; i < tiles.length; i++) {
					if (tiles[i] == e) {
						tiles[i] = null;
						result = true;
						break;
					}
				}
			}

			return result;
		}

		/**
		 * When all 30 slots are taken, returns false and stores nothing. Storing a tile resets its
		 * state to UNPROCESS so that acquire can pick it up.
		 */
		boolean add(Tile e) {
			boolean result = false;

			synchronized (tiles) {
				for (int i = 0; i < tiles.length; i++) {
					if (tiles[i] == null) {
						e.state = Tile.TILE_STATE_UNPROCESS;
						tiles[i] = e;
						result = true;
						break;
					}
				}
			}

			return result;
		}
	}

	/**
	 * Only the text after the last '/' is checked. "ia" and "va" are tested before "i" and "v"
	 * because they contain those letters, so ".../12/iax=3&y=5&z=12.map" gives 3.
	 */
	public static int getTileType(String path) {
		int idx = path.lastIndexOf("/");
		if (idx > 0) {
			String sub = path.substring(idx);
			if (sub.contains("ia")) {
				return 3;
			}
			if (sub.contains("i")) {
				return 1;
			}
			if (sub.contains("va")) {
				return 2;
			}
			if (sub.contains("v")) {
				return 4;
			}
		}
		return -1;
	}

	/**
	 * Creates the zoom folder as a side effect, even for an unknown type, which returns null. For
	 * x 3, y 5, zoom 12 and type 3, the result is cacheDir + "12/iax=3&y=5&z=12.map".
	 */
	public static String getTilePath(int x, int y, int zoom, int type) {
		String path = cacheDir;
		path += zoom;
		path += '/';
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		switch (type) {
		case 1:
			path += 'i';
			break;
		case 2:
			path += 'v';
			break;
		case 3:
			path += "ia";
			break;
		case 4:
			path += "va";
			break;
		default:
			return null;
		}
		path += "x=";
		path += x;
		path += "&";
		path += "y=";
		path += y;
		path += "&";
		path += "z=";
		path += zoom;
		path += ".map";

		return path;
	}

	private boolean fileExists(String path){
		File file = new File(path);
		return file.exists();
	}


	/**
	 * A queued tile starts at retries 1, which gives its worker four attempts. While the file is
	 * missing, each call queues another Tile for the same path. Once the file exists, the table is
	 * searched instead.
	 */
	public final Tile getTile(int type, int x, int y, int z) {
		String path = getTilePath(x, y, z, type);

		Tile e = new Tile();
		e.tileX = x;
		e.tileY = y;
		e.path = path;

		// try the offline map package before downloading
		if (!fileExists(path)){
			offlineMap.DecompressTile(path, z, x, y, type);
		}
		
		if (!fileExists(path)) {
			e.state = Tile.TILE_STATE_UNPROCESS;
			e.retries = 1;

			queueTile(type, z, e);
		} else {
			Tile t = cache.find(path);
			if (t == null) {
				e.state = Tile.TILE_STATE_LOADED;
				return e;
			} else
				return t;
		}
		return e;
	}

	private boolean queueTile(int type, int zoom, Tile e) {
		String url = "";
		switch (type) {
		case 1:
			url = getTiandituUrl(e.tileX, e.tileY, zoom);
			break;
		case 2:
			url = getArcGisUrl(e.tileX, e.tileY, zoom);
			break;
		case 3:
			url = getImageAnnoUrl(e.tileX, e.tileY, zoom);
			break;
		case 4:
			url = getAnnotationUrl(e.tileX, e.tileY, zoom);
			break;
		default:
			break;
		}
		// An unknown type leaves url empty, so nothing is queued.
		if (url.length() < 10)
			return false;
		if (tileServer != null)
			url = tileServer + url.substring(url.indexOf('/', "http://".length()));

		Date currentTime = Calendar.getInstance().getTime();

		long span = 30001;
		if (lastCleanTime != null) {
			span = currentTime.getTime() - lastCleanTime.getTime();
		}
		if (span < 0) {
			int idx = e.path.lastIndexOf('/');
			String f = e.path.substring(0, idx);
			File file = new File(f);

			File[] files = file.listFiles();
			if (files != null) {
				int max = this.getFileLimit(zoom);
				if (max < files.length) {
					this.deleteOldFiles(files, max);
				}
			}

			lastCleanTime = currentTime;
		}

		// url is set before the tile enters the table, because a worker may take the tile as soon
		// as add stores it.
		e.url = url;

		// start the download threads on first use
		if (workers == null) {
			// These threads loop forever and workers never goes back to null, so this block runs
			// once per instance.
			workers = new TileWorker[3];
			for (int i = 0; i < workers.length; i++) {
				workers[i] = new TileWorker(handler);
				workers[i].start();
			}

			lastCleanTime = currentTime;

		}

		// When all slots are full, add stores nothing and this method still returns true.
		cache.add(e);

		return true;
	}

	protected String getArcGisUrl(int x, int y, int z) {
		String u = "http://203.0.113.10:62077/arcgis/rest/services/GDHK_MAP/MapServer/tile/";
		u += z;
		u += "/";
		u += y;
		u += "/";
		u += x;

		return u;
	}

	private String getAnnotationUrl(int x, int y, int z) {
		if (serverIndex >= 7) {
			serverIndex = 0;
		}
		String u;
		u = "http://tile";
		u += serverIndex;
		u += ".tianditu.com/DataServer?T=AB0512_Anno&";
		serverIndex++;
		
		u += "x=";
		u += x;
		u += "&y=";
		u += y;
		u += "&l=";
		u += z;
		
		Log.v("e511map", u);

		return u;
	}

	/**
	 * Zooms 1 to 10 share one layer and 11 to 14 each have their own; any other zoom, including 0,
	 * uses the default layer.
	 */
	private String getTiandituUrl(int x, int y, int z) {
		
		if(serverIndex >= 7)
			serverIndex = 0;
		
		String h="",h1="";
		h = "http://tile" + serverIndex + ".tianditu.com/DataServer?T=sbsm0210&";
		
		switch(z){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=sbsm0210&";
				break;
			case 11:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=e11&";
				break;
			case 12:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=e12&";
				break;
			case 13:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=e13&";
				break;
			case 14:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=eastdawnall&";
				break;
			default:
				h1 ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=sbsm1518&";
				break;				
		}
		
		
		
		String url = h1 + "x=" + x + "&y=" + y + "&l="+ z;
		serverIndex++;
		
		return url;
	}

	private String getImageAnnoUrl(int x, int y, int z) {
		String h = "";
		
		
		if (serverIndex >= 7) {
			serverIndex = 0;
		}
		
		switch(z){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				h ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=A0610_ImgAnno&";
				break;
			case 11:
			case 12:
			case 13:
			case 14:
				h ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=B0530_eImgAnno&";
				break;
			default:
				h ="http://tile" + serverIndex + ".tianditu.com/DataServer?T=siweiAnno68&";
				break;				
		}
		serverIndex++;
		return h + "x=" + x + "&y=" + y + "&l="+ z;
	}


	/**
	 * Deletes the first files.length - limit / 2 entries in listFiles order, so 25 files with a
	 * limit of 10 lose 20 and keep 5.
	 */
	private void deleteOldFiles(File[] files, int limit) {
		int deleteCount = files.length - limit / 2;
		for (int i = 0; i < deleteCount; i++) {
			String path = files[i].getAbsolutePath();
			File f = new File(path);
			f.delete();
		}
	}

	/**
	 * Zooms 1 to 10 allow 10 files and 11 allows 40; every other zoom allows tileNumberLimit.
	 */
	private int getFileLimit(int zoom) {
		int z = zoom;
		int r = 0;
		switch (z) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			r = 10;
			break;
		case 11:
			r = 40;
			break;
		case 12:
		case 13:
		case 14:
		default:
			r = tileNumberLimit;
			break;
		}

		return r;
	}

	/**
	 * Sleeps 100 ms whenever no queued tile is waiting, and ignores interrupts, so the thread
	 * never ends.
	 */
	private class TileWorker extends Thread {
		private Tile tile;
		private Handler handler;

		public TileWorker(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			TileDownloader downloader = new TileDownloader();
			while (true) {
				tile = cache.acquire();
				if (tile == null) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
					continue;
				}

				// A result of 0 or less, such as -1 when the file already exists, counts as a
				// failed attempt, just as an exception does.
				while (tile.retries < 5) {
					try {
						int result = downloader.download(context, tile.url,
								tile.path);
						if (result > 0) {
							Message msg = handler.obtainMessage();
							msg.arg1 = 51;
							msg.obj = tile.path;
							tile.state = Tile.TILE_STATE_LOADED;
							tile.retries = 0;

							cache.remove(tile);
							tile = null;

							handler.sendMessage(msg);

							break;
						}
					} catch (ClientProtocolException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}

					tile.retries++;
				}

				// give up on the tile after the retries are used
				if (tile != null) {
					// The tile is removed without any message. getTile queues it again on a later
					// call if the file still does not exist.
					tile.state = Tile.TILE_STATE_LOADED;
					tile.retries = 0;
					cache.remove(tile);
					tile = null;
				}
			}
		}
	}

	/**
	 * State goes from RAW to UNPROCESS when the tile is added, to LOADING when a worker acquires
	 * it, and to LOADED when it is finished or abandoned.
	 */
	class Tile {
		String url;
		String path = "";

		int retries = 0;

		int state = TILE_STATE_RAW;
		final static int TILE_STATE_RAW = -1;
		final static int TILE_STATE_UNPROCESS = 0;
		final static int TILE_STATE_LOADING = 1;
		final static int TILE_STATE_LOADED = 2;

		int tileX = -1;
		int tileY = -1;

		public Tile() {

		}
	}

	/**
	 * Points every tile URL at server (e.g. "http://127.0.0.1:8080", no trailing slash), keeping
	 * the URL's path and query; null or "" goes back to the coded hosts. Applies to all instances.
	 */
	public static void setTileServer(String server) {
		// Only one trailing '/' is trimmed.
		if (server != null && server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		tileServer = (server == null || server.length() == 0) ? null : server;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * Accepts an existing directory or one that mkdirs can create. Adds '/' unless the name
	 * already ends in '/' or '\', so "/sdcard/tiles" becomes "/sdcard/tiles/". Tile objects built
	 * earlier keep their old paths.
	 */
	public static boolean setCacheDir(String s) {
		boolean result = false;
		if (s == null || s.length() == 0) {
			result = false;
		} else {
			File f = new File(s);
			if (f.exists() && f.isDirectory() || f.mkdirs()) {
				cacheDir = new String(s);

				if (!s.endsWith("/") && !s.endsWith("\\")) {
					cacheDir += "/";
				}

				result = true;
			}
		}

		return result;
	}
}
