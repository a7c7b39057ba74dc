package com.dornetix.control;

import android.content.Context;
import android.os.AsyncTask;

import com.dornetix.Activity.Const;
import com.tordabex.Util.DirUtil;

import java.io.File;

/**
 * Deletes, in the background, the files kept for the web pages under Const.DOWNLOAD_DIR (the folder
 * itself stays). The Integer parameter is not read.
 */
public class AsyncTaskFileDelete extends AsyncTask<Integer, Void, Void> {

	public AsyncTaskFileDelete(Context context) {
	}

	@Override
	protected Void doInBackground(Integer... params) {
		String dir = DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR);
		if (dir != null) {
			deleteContents(new File(dir));
		}
		return null;
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteContents(f);
			f.delete();
		}
	}
}
