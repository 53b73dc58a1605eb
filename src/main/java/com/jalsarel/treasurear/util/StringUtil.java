/*
 * Decodes UTF-8 byte arrays and formats byte counts as short size labels.
 */
package com.jalsarel.treasurear.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {
	public static final String SEPERATOR = ";";

	/**
	 * Returns "" if UTF-8 decoding is unavailable.
	 */
	public static String bytesToString(byte[]in){
		String res = "";
		try
		{
			res = new String(in,"UTF-8");
		}
		catch(UnsupportedEncodingException e){}
		return res;
	}
	
	/**
	 * Integer division truncates: 1536 gives "1KB", 3500000 gives "3MB".
	 */
	public static String getFileSize(int size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		} else {
			return size / 1024 / 1024 + "MB";
		}
	}
}
