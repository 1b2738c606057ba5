/*
 * Saves a Bitmap as a JPEG file in a "merchants" folder on external storage and returns its path,
 * or null if writing fails.
 */
package com.ixtalin.merchants.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	public static String createFile(Bitmap bitmap) {
		FileOutputStream fos = null;
		String fileP = null;
		try {
			// mkdir creates only this last folder level, so the external storage root must already
			// exist.
			String root = Environment.getExternalStorageDirectory()+"/merchants";
			File destDir = new File(root);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// Millisecond timestamp makes names unique unless two saves fall in the same
			// millisecond, e.g. MT20240101120000123.jpg.
			String fileName = "MT" + SDF.format(new Date()) + ".jpg";
			File file = new File(root, fileName);
			fos = new FileOutputStream(file);
			// Quality 100 is the JPEG maximum, so it favours fidelity over size.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fileP = file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null unless compress ran without throwing; the stream is closed either way.
		return fileP;
	}
}
