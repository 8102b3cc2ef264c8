/*
 * Extracts a zip archive into one flat folder. The constructor stores the archive path and the
 * target folder, and unzip streams each file entry into destDir under its bare file name, using
 * one 8 KB buffer for all entries. An IOException stops the extraction and is logged, and any
 * files written before it stay where they are.
 */
package com.veltanex.spuu.sping.service;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压广告包。AdvActivity 只在压缩包所在目录里找 .gif 和 .mp3 文件，所以每个文件都按文件名
 * 直接解到目标目录下（包内的子目录不保留），同名文件覆盖。
 */
public class UnZipFile {

	private static final String TAG = UnZipFile.class.getSimpleName();

	private final String zipPath;
	private final String destDir;

	public UnZipFile(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	public void unzip() {
		File dir = new File(destDir);
		dir.mkdirs();
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = entry.getName();
				// Strips the folder part, accepting both slash styles: "img/ad\a.gif" becomes
				// "a.gif". A name that ends in a separator becomes empty and is skipped below.
				name = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
				if (name.length() == 0) {
					continue;
				}
				// Entries with the same bare name from different folders overwrite each other, so
				// the last one written wins.
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					int n;
					while ((n = zin.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
				zin.closeEntry();
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipPath + " failed", e);
		} finally {
			closeQuietly(zin);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
