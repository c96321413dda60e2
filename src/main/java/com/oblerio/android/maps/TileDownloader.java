/*
 * Fetches one tile URL over HTTP and writes the reply body to a local file. It returns 1 when it
 * writes a tile or a "no resource" placeholder, -2 when the reply is not usable image data, and -1
 * when the file already exists; network and write failures are thrown. Each TileWorker keeps its
 * own instance, since the request object is reused between calls.
 */
package com.oblerio.android.maps;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TileDownloader {
	HttpGet request;
	HttpClient client;
	HttpParams params;

	public TileDownloader() {
		params = new BasicHttpParams();
		// Connection and read timeouts are both 20 seconds. A new client is built from these
		// params on every download.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		request = new HttpGet();
	}

	public int download(Context cx, String url, String path)
			throws ClientProtocolException, IOException {
		int result = 1;

		request.setURI(URI.create(url));

		client = new DefaultHttpClient(params);

		HttpResponse response = client.execute(request);

		InputStream is = response.getEntity().getContent();

		Header vt = response.getEntity().getContentType();
		int type = TileManager.getTileType(path);

		// The placeholder applies only to type 1 paths; other 404 replies go through the
		// content-type check below.
		if (response.getStatusLine().getStatusCode() == 404 && type == 1) {
			// mark the missing tile with a placeholder file
			File f = new File(path);
			f.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
			// writeChars stores each character as two bytes.
			raf.writeChars("no resource");
			raf.close();
			client = null;
			result = 1;
		} else {
			if (vt == null || vt.getValue().indexOf("image") < 0) {
				client = null;
				return -2;
			}

			byte[] b = new byte[1024];
			int len = is.read(b);
			if (len < 0) {
				client = null;
				return -2;
			}

			File f = new File(path);
			if (!f.createNewFile()) {
				client = null;
				return -1;
			}

			// JPEG data without a JFIF header is treated as an empty tile
			if (type == 1 && b[0] == -1 && b[1] == -40
					&& (b[6] != 0x4a || b[7] != 0x46 || b[8] != 0x49 || b[9] != 0x46)) {
				RandomAccessFile raf = new RandomAccessFile(path, "rw");
				raf.writeChars("no resource");
				raf.close();
			} else {
				FileOutputStream os = new FileOutputStream(f);
				if (len >= 0) {
					try {
						os.write(b, 0, len);
						while (len > -1) {
							len = is.read(b);
							if (len > 0)
								os.write(b, 0, len);
						}
					} catch (IOException e) {
						try {
							os.close();
						} finally {
							// The partial file is deleted even if close fails, so that a later
							// attempt can create the file again instead of getting -1.
							f.delete();
						}
						throw e;
					}
					os.close();

					client = null;
					result = 1;
				} else {
					os.close();
					client = null;
					result = -2;
				}
			}
		}

		return result;
	}

}
