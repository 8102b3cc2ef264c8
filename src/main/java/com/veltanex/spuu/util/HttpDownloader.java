/*
 * Wraps MHttpClient.downFile with an existence check and folder creation, and returns a three-way
 * status code.
 */
package com.veltanex.spuu.util;

import android.os.Environment;

import com.veltanex.spuu.json.MHttpClient;

import java.io.File;

/**
 * 把网络文件下载到外部存储根目录下的 dir + fileName, 即 FileUtils.isFileExist(fileName, dir) 检查的位置.
 * 同步执行, 须在工作线程调用.
 */
public class HttpDownloader {

	/**
	 * @return -1 下载失败, 0 下载成功, 1 文件已经存在(不再下载)
	 */
	public int downFile(String url, String dir, String fileName) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		// An existing file of any size counts as done, so a file is only fetched again after it
		// has been removed.
		if (new FileUtils().isFileExist(fileName, dir)) {
			return 1;
		}
		File dirFile = new File(root + dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(root + dir + fileName);
		if (new MHttpClient(null).downFile(url, file.getAbsolutePath())) {
			return 0;
		}
		// 不留下残缺的文件, 否则下次会被当作"已存在"
		file.delete();
		return -1;
	}
}
