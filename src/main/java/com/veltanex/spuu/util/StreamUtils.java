/*
 * Reads an input stream to its end in 1024-byte chunks and returns all bytes as one array.
 */
package com.veltanex.spuu.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
	public static byte[] read(InputStream  inputStream) throws Exception { 
		//定义一个输出流存储接收到的数据
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
		//开辟一个1024字节大小的临时空间存储缓冲到的数据
		byte [] buffer = new byte[1024]; 
		int len = -1 ;
		//当没有读到末尾时
		while ((len = inputStream.read(buffer)) != -1) { 
		outputStream.write(buffer, 0, len);
		}	
		// The caller's stream is closed here once fully read.
		inputStream.close();
		return outputStream.toByteArray();
	}
}
