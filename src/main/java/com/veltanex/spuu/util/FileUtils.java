/*
 * Static helpers for local files and Base64 encoding, plus the instance method isFileExist, which
 * HttpDownloader uses to decide whether to skip a download. Most failures are swallowed: missing
 * files and close errors print a stack trace, and the call returns null or an empty string.
 * copyFile is the exception and lets its IOException reach the caller.
 */
package com.veltanex.spuu.util;

import android.graphics.Bitmap;
import android.os.Environment;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文件操作工具. 相对路径(isFileExist, HttpDownloader)都以外部存储根目录为起点.
 */
public class FileUtils {

	/** 关闭流; null 时什么也不做, 关闭失败只打印 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除单个文件, 不存在时什么也不做 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除文件夹及其中的全部文件 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, so a plain
		// file passed in is removed by the final delete.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// Runs only after the children are removed, because a non-empty directory cannot be
		// deleted; a failed delete is not reported.
		dir.delete();
	}

	/** 复制文件, 目标已存在时覆盖 */
	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Opened before the try, so a missing src throws before dest is created; only the parent
		// folders may already exist by then.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 读出文件内容并转成Base64字符串(作为表单/JSON字段上传). 文件不存在或读取失败时返回"".
	 */
	public static String FiletoBytes(String path) throws UnsupportedEncodingException {
		byte[] bs;
		try {
			bs = StreamUtils.read(new FileInputStream(path));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Base64 output is plain ASCII, and UTF-8 is always supported, so the declared
		// UnsupportedEncodingException does not occur here.
		return new String(new Base64().encode(bs), "UTF-8");
	}

	/** 把Bitmap压缩成JPEG后转成Base64字符串, bitmap为null时返回"" */
	public static String Bitmap2Bytes(Bitmap bitmap) throws UnsupportedEncodingException {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail, so the string can be large: a 100 KB JPEG becomes
		// about 133 KB of Base64 text, which is 4 characters for every 3 bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new String(new Base64().encode(baos.toByteArray()), "UTF-8");
	}

	/** 打开本地文件的输入流, 文件不存在时返回null */
	public static InputStream getInputStreamFromPath(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 外部存储根目录下的 dir + name 是否存在, 例如 ("a.mp3", "mp3/") */
	public boolean isFileExist(String name, String dir) {
		// dir is joined directly to name, so it must end with a separator: ("a.mp3", "mp3/")
		// checks <root>/mp3/a.mp3, while "mp3" would check <root>/mp3a.mp3.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + dir + name);
		return file.exists();
	}
}
