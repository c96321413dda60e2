// Stand-in for the map engine's offline package reader (e511map/staticMap/*.map), whose package format can't be had.
package com.oblerio.android.maps;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader of the offline map packages (*.map, downloaded by the settings screen
 * into e511map/staticMap/). The packages' inner format can't be had, so no tile is taken from them:
 * DecompressTile leaves the cache file absent and TileManager downloads the tile.
 */
public class OfflineMap
{
	private final List<File> mapFiles = new ArrayList<File>();

	public OfflineMap()
	{
	}

	/**
	 * Lists the packages in dir, or in the default folder when dir is null.
	 */
	public int SearchMapFiles(String dir)
	{
		mapFiles.clear();
		if (dir == null)
			dir = Environment.getExternalStorageDirectory() + "/e511map/staticMap/";
		File[] files = new File(dir).listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isFile() && f.getName().endsWith(".map"))
					mapFiles.add(f);
			}
		}
		return mapFiles.size();
	}

	/**
	 * Would write tile x,y,z of the type to path from a package; returns false, nothing written.
	 */
	public boolean DecompressTile(String path, int z, int x, int y, int type)
	{
		return false;
	}
}
