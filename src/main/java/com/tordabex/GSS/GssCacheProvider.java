/*
 * Caches downloaded images as files under a static base directory, turning each URL into a file
 * path with url2fileName. setBaseDir must be called before getInstance, which otherwise throws.
 * The base directory is shared by the static helpers and the instance methods, so changing it
 * redirects every later lookup. put writes bytes only when no file exists yet, get decodes a
 * downsampled RGB_565 bitmap from that file, and exists checks for it.
 */
package com.tordabex.GSS;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dornetix.Activity.Global;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.LOG;
import com.tordabex.Util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;

public class GssCacheProvider {
	private static GssCacheProvider instance;

	private static String baseDir;

	public static void setBaseDir(String directory) {
		baseDir = directory;
	}

	public static GssCacheProvider getInstance() throws Exception {
		if (instance == null) {
			if (baseDir == null) {
				throw new Exception("Cache 기본디렉토리가 설정되지 않음");
			}
			instance = new GssCacheProvider();
		}
		return instance;
	}

	public static boolean clearCache() {
		return DirUtil.deleteDirectory(baseDir);
	}

	public static String url2fileName(String urlString) {
		String str = urlString.replace("http://", "");
		int startAt = str.indexOf('/');
		int endAt = str.lastIndexOf('@');
		String name = str.substring(startAt, endAt == -1 ? str.length() : endAt);
		return baseDir + name;
	}

	public Bitmap get(String urlString) {
		String fileName = url2fileName(urlString);
		File f = new File(fileName);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		decodeOptions.inDither = false;
		// This first pass reads only the image size, which calculateInSampleSize uses to aim for
		// about 100x100 pixels.
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, decodeOptions);
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inSampleSize = Global.calculateInSampleSize(decodeOptions, 100, 100);
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// The file check comes after the bounds pass, so a missing file returns null without a
		// full decode.
		if (!f.exists()) {
			return null;
		} else {
			return BitmapFactory.decodeFile(fileName, decodeOptions);
		}
	}

	public void put(String urlString, byte[] data) {
		String fileName = url2fileName(urlString);
		File f = new File(fileName);
		// An existing cache file is never overwritten, so the first data stored for a URL is kept.
		if (f.exists()) {
			return;
		}
		// The parent directory is everything before the last '/' of the built path, created before
		// the stream opens.
		String dirName = fileName.substring(0, fileName.lastIndexOf('/'));
		File dirF = new File(dirName);
		if (!dirF.exists()) {
			dirF.mkdirs();
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			out.write(data);
			out.close();
		} catch (Exception e) {
			LOG.e("GssCacheProvider", e.getMessage());
		} finally {
			StreamUtil.closeStream(out);
		}
	}

	public boolean exists(String urlString) {
		String fileName = url2fileName(urlString);
		File f = new File(fileName);
		return f.exists();
	}
}
