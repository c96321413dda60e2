/*
 * Loads map features for the current zoom from data files copied out of the app assets, colours
 * them by server congestion and draws them. Zoom 0 to 5 read a whole file into one Block; zoom 6
 * to 9 keep 4.dat or 5.dat open and read only the Blocks whose grid keys cover the screen, found
 * through an index of key, offset and length. init places the files, setZoom opens the right one,
 * draw renders from the shared blocks array, and update restyles whatever is loaded.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Bounds {
	/**
	 * Features read from one serialized run: an int count, then that many Feature records. key is
	 * the grid key for an indexed block and stays 0 for a whole-file block.
	 */
	public static class Block {
		public int key;
		public Features.Feature features[];

		/**
		 * Returns the bytes available before reading, not the bytes consumed. On an IOException
		 * the features after the failure point stay null.
		 */
		public int read(DataInputStream is) {
			int t0 = 0;
			try {
				t0 = is.available();
				int count = is.readInt();
				features = new Features.Feature[count];
				for (int i = 0; i < count; i++) {
					features[i] = new Features.Feature();
					features[i].read(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return t0;
		}

		/**
		 * Sets each feature's style from the congestion of the server entry its serverIndex points
		 * to. An index outside the list, or a null entry, falls back to DEFAULT_STYLE. For
		 * example, serverIndex 3 with serverList[3].congestion 0 gives style 0, which Feature.draw
		 * paints red. Always returns true.
		 */
		public boolean setServers(ServerConfig.ServerEntry[] serverList) {
			for (int i = 0; i < features.length; i++) {
				Features.Feature f = features[i];
				int sIdx = f.serverIndex;
				if (sIdx >= 0 && sIdx < serverList.length && serverList[sIdx] != null)
					f.style = serverList[sIdx].congestion;
				else
					f.style = Features.DEFAULT_STYLE;
			}
			return true;
		}

		public void draw(Canvas canvas, MapModel model, Paint paint) {
			for (int i = 0; i < features.length; i++) {
				Features.Feature current = features[i];
				if (current != null) {
					current.draw(canvas, model, paint, false);
				}
			}
		}

		/**
		 * Clears every feature and drops the array; no entry may be null when this runs.
		 */
		public void clear() {
			if (features != null) {
				for (int i = 0; i < features.length; i++) {
					features[i].clear();
					features[i] = null;
				}
				features = null;
			}
		}
	};

	/**
	 * One 12-byte entry of the index table in 4.dat or 5.dat: a grid key and where its Block lies
	 * in the file.
	 */
	public static class BlockIndex {
		public int key;
		public int offset;
		public int length;

		int read(DataInputStream is) {
			int t0 = 0, t1 = 0;
			int count = 0;
			try {
				count = t0 = is.available();
				key = is.readInt();
				offset = is.readInt();
				length = is.readInt();
				t1 = is.available();
				count = t0 - t1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return count;
		}
	}

	RandomAccessFile dataFile;
	/**
	 * Name of the file that the blocks or indexes came from; loadFile and loadIndex skip reloading
	 * when it matches.
	 */
	String currentFile = "";
	int fileLength = 0;
	BlockIndex[] indexes;
	Block[] blocks;
	/**
	 * Visible area in degrees from the last draw, shared by all instances; drawIndexed compares
	 * against it to decide whether to refetch blocks.
	 */
	public static RectF area;
	String dataDir = Environment.getDataDirectory().toString();
	ServerConfig.ServerEntry servers[];
	public boolean upToDate;

	/**
	 * Builds the app's files path under the system data directory and creates it if missing; init
	 * copies the data files there.
	 */
	public Bounds(Context ctx) {
		dataDir += "/data/";
		dataDir += ctx.getPackageName();
		dataDir += "/files/";
		File dir = new File(dataDir);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Copies 1.dat to 5.dat from the assets into dataDir. When data.ver already holds the expected
	 * marker, existing files are kept and only missing ones are copied. Otherwise every file is
	 * replaced and the marker is rewritten afterwards. Always returns true; copy errors are only
	 * logged.
	 */
	public boolean init(Context ctx) {
		File tmp;
		AssetManager assets = ctx.getAssets();
		boolean copyAll = true;
		tmp = new File(dataDir + "data.ver");
		if (tmp.exists()) {
			try {
				FileInputStream ins = new FileInputStream(tmp);
				byte[] buf = new  byte[ins.available()];
				ins.read(buf);
				ins.close();
				String ver = new String(buf);
				if (ver.compareTo("ver1.4") == 0)
					copyAll = false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] buf = new byte[4096];
		for (int i = 1; i < 6; i++) {
			String fileName = String.format("%d.dat", i);
			String fullName = dataDir + fileName;
			tmp = new File(fullName);
			if (tmp.exists()) {
				if (!copyAll)
					continue;
				else
					tmp.delete();
			}
			try {
				InputStream ins = assets.open(fileName);
				if (tmp.createNewFile()) {
					FileOutputStream os = new FileOutputStream(tmp);
					for (;;) {
						int cb = ins.read(buf);
						if (cb <= 0) {
							os.close();
							break;
						}
						os.write(buf, 0, cb);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (copyAll) {
			tmp = new File(dataDir + "data.ver");
			if (tmp.exists())
				tmp.delete();
			try {
				tmp.createNewFile();
				FileOutputStream os = new FileOutputStream(tmp);
				os.write("ver1.4".getBytes());
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void release() {
		currentFile = null;
		if (dataFile != null) {
			try {
				dataFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataFile = null;
		}
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					blocks[i].clear();
					blocks[i] = null;
				}
			}
			blocks = null;
		}
	}

	/**
	 * Maps zoom 0 to 5 onto 1.dat, 2.dat or 3.dat, two levels per file. It closes any open indexed
	 * file, reads the whole file into memory, parses it as a single Block, then applies any server
	 * list already received.
	 */
	private boolean loadFile(int zoom) {
		boolean ret = false;
		String name = "";
		switch (zoom) {
		case 0:
		case 1:
			name = "1.dat";
			break;
		case 2:
		case 3:
			name = "2.dat";
			break;
		case 4:
		case 5:
			name = "3.dat";
			break;
		}
		if (currentFile.compareTo(name) == 0)
			ret = true;
		else {
			if (dataFile != null) {
				try {
					dataFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataFile = null;
			}
			currentFile = name;
			upToDate = false;
			name = dataDir + name;
			File f = new File(name);
			if (!f.exists())
				return false;
			try {
				FileInputStream ins = new FileInputStream(f);
				blocks = new Block[1];
				blocks[0] = new Block();
				byte[] buf = new byte[ins.available()];
				ins.read(buf);
				ins.close();
				ins = null;
				ByteArrayInputStream bins = new ByteArrayInputStream(buf);
				DataInputStream dins = new DataInputStream(bins);
				blocks[0].read(dins);
				ret = true;
				if (servers != null)
					update(servers);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Maps zoom 6 and 7 onto 4.dat and zoom 8 and 9 onto 5.dat; other levels return false. The
	 * file stays open for random access, and only its index table is read: a 4-byte count, then
	 * count entries of 12 bytes each. A count of 0 or less closes the file and returns false.
	 */
	private boolean loadIndex(int zoom) {
		boolean ret = false;
		String name;

		switch (zoom) {
		case 6:
		case 7:
			name = "4.dat";
			break;
		case 8:
		case 9:
			name = "5.dat";
			break;
		default:
			return ret;
		}

		if (name.compareTo(currentFile) == 0)
			ret = true;
		else {
			if (dataFile != null) {
				try {
					dataFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataFile = null;
			}
			currentFile = name;
			upToDate = false;
			name = dataDir + name;
			
			File f = new File(name);
			if (!f.exists())
				return false;
			
			try {
				dataFile = new RandomAccessFile(f, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				fileLength = (int) dataFile.length();
				byte[] buf = new byte[4];
				dataFile.read(buf);
				ByteArrayInputStream bins = new ByteArrayInputStream(buf);
				DataInputStream dins = new DataInputStream(bins);
				int count = dins.readInt();
				if (count > 0) {
					buf = new byte[count * 12];
					dataFile.read(buf);
					bins = new ByteArrayInputStream(buf);
					dins = new DataInputStream(bins);
					indexes = new BlockIndex[count];
					// Blocks from the previous file do not belong to these keys, so dropping them
					// makes findBlock read from the new index.
					blocks = null;
					for (int i = 0; i < count; i++) {
						indexes[i] = new BlockIndex();
						BlockIndex ib = indexes[i];
						ib.read(dins);
					}
					ret = true;
				} else {
					dataFile.close();
					dataFile = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Reads one Block from its offset in the open indexed file. Returns null when no file is open,
	 * the entry length is 0, or offset plus length runs past the end, e.g. offset 900 with length
	 * 200 in a 1000-byte file.
	 */
	Block readBlock(BlockIndex idx) {
		Block ret = null;
		if (dataFile != null && idx.length != 0) {
			if (idx.offset + idx.length > fileLength)
				return ret;
			try {
				dataFile.seek(idx.offset);
				byte[] buf = new byte[idx.length];
				dataFile.read(buf);
				ByteArrayInputStream bins = new ByteArrayInputStream(buf);
				DataInputStream dins = new DataInputStream(bins);
				ret = new Block();
				ret.key = idx.key;
				ret.read(dins);
				if (servers != null)
					ret.setServers(servers);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * Returns an already loaded block with this key; otherwise reads it through the index. Returns
	 * null when no index entry has the key. Needs indexes to be loaded, which drawIndexed checks
	 * first.
	 */
	Block findBlock(long key) {
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] == null)
					continue;
				if (blocks[i].key == key) {
					return blocks[i];
				}
			}
		}
		Block ret = null;
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i].key == key) {
				ret = readBlock(indexes[i]);
				break;
			}
		}
		return ret;
	}

	boolean needsIndex(int zoom) {
		boolean ret;
		switch (zoom) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			ret = false;
			break;
		default:
			ret = true;
			break;
		}
		return ret;
	}

	public boolean setZoom(int zoom) {
		if (needsIndex(zoom))
			return loadIndex(zoom);
		else
			return loadFile(zoom);
	}

	public boolean update(ServerConfig.ServerEntry[] svrList) {
		if (svrList != null) {
			servers = svrList;
			this.upToDate = false;
			if (blocks != null) {
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] != null) {
						blocks[i].setServers(svrList);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Converts a longitude/latitude point to a grid column and row. Cells are 1/8 degree wide and
	 * 1/12 degree tall, counted from -180 and -90, so (0, 0) gives column 1440 and row 1080.
	 */
	static int[] toIndex(PointF pt) {
		int ret[] = new int[2];
		ret[1] = (int) ((pt.y + 90.0F) * 12.0F);
		ret[0] = (int) ((pt.x + 180.0F) * 8.0F);
		return ret;
	}

	/**
	 * Lists the keys of all grid cells the rectangle covers, starting at its left/top corner. It
	 * steps width*8+1 columns by height*12+1 rows and stores them column by column. For example, a
	 * 0.5 by 0.25 degree rectangle gives 5 by 4, so 20 keys.
	 */
	static long[] tileKeys(RectF rect) {
		PointF pt = new PointF();
		pt.x = rect.left;
		pt.y = rect.top;
		int[] st = toIndex(pt);
		float w = rect.width(), h = rect.height();
		int cx = 0, cy = 0;
		int stx, sty;
		w *= 8.0F;
		h *= 12.0F;
		cx = (int) (w + 1.0F);
		cy = (int) (h + 1.0F);
		pt.x = rect.right;
		pt.y = rect.bottom;
		int[] end = toIndex(pt);
		long ret[] = new long[cx * cy];
		stx = st[0];
		sty = st[1];
		// Key of a tile is column * 10000 + row.
		for (int x = 0; x < cx; x++) {
			int tx = stx + x;
			for (int y = 0; y < cy; y++) {
				long ty = sty + y;
				// Column 1440 and row 1080 give key 14401080. Rows stay below 10000 because
				// latitude spans only 2160 rows.
				ret[x * cy + y] = (tx * 10000 + ty);
			}
		}
		return ret;
	}

	void drawFiles(Canvas c, MapModel model, Paint paint) {
		if (blocks != null) {
			double[] xy = new double[2];
			Point sz = new Point(c.getWidth(), c.getHeight());
			model.toLatLng(sz, xy);

			if (area == null)
				area = new RectF();
			area.top = (float) xy[1];
			area.right = (float) xy[0];
			sz.x = 0;
			sz.y = 0;
			model.toLatLng(sz, xy);
			area.left = (float) xy[0];
			area.bottom = (float) xy[1];
			for (int ba = 0; ba < blocks.length; ba++) {
				if (blocks[ba] == null)
					continue;
				blocks[ba].draw(c, model, paint);
			}
		}
	}

	boolean sameRect(RectF rect1, RectF rect2) {
		return (rect1.left == rect2.left && rect1.right == rect2.right
				&& rect1.bottom == rect2.bottom && rect1.top == rect2.top);
	}

	/**
	 * Draws the indexed blocks that cover the screen. The screen corners are converted to
	 * coordinates, with the top lowered and the bottom raised by 0.05 degree. When that rectangle
	 * differs from area, every covering key is looked up; keys with no entry leave null slots that
	 * drawing skips.
	 */
	void drawIndexed(Canvas c, MapModel model, Paint paint) {
		if (indexes != null) {
			Point sz = new Point(c.getWidth(), c.getHeight());
			double[] xy = new double[2];
			model.toLatLng(sz, xy);
			RectF rect = new RectF();
			rect.top = (float) xy[1] - 0.05f;
			rect.right = (float) xy[0];
			sz.x = 0;
			sz.y = 0;
			model.toLatLng(sz, xy);
			rect.left = (float) xy[0];
			rect.bottom = (float) xy[1] + 0.05f;
			// Refetches only when the view changed. findBlock still sees the old blocks array
			// during the loop, so cells already held are reused rather than reread.
			if (area == null || !sameRect(rect, area)) {
				area = rect;
				long[] tiles = tileKeys(rect);
				Block[] arrblock = new Block[tiles.length];
				for (int i = 0; i < tiles.length; i++) {
					arrblock[i] = findBlock(tiles[i]);
					Log.v("its", "arrblock"+tiles[i]+"data"+arrblock[i]);
				}
				blocks = arrblock;
			}
			if (blocks != null) {
				for (int ba = 0; ba < blocks.length; ba++) {
					if (blocks[ba] == null)
						continue;
					blocks[ba].draw(c, model, paint);
				}
			}
		}
	}

	/**
	 * Zoom 0 draws nothing. Zoom 6 and up take the indexed path, so setZoom must have loaded data
	 * for the same level.
	 */
	public void draw(Canvas c, MapModel model, Paint paint) {
		if (model.getZoom() == 0)
			return;
		if (needsIndex(model.getZoom()))
			drawIndexed(c, model, paint);
		else
			drawFiles(c, model, paint);
	}
};
