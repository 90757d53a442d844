/*
 * Reads Android system properties by reflection on the android.os.SystemProperties class, and
 * reads the first line of a file. Both return trimmed text, or an empty string on any failure, so
 * callers test length rather than null.
 */
package com.obratix.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class SystemInfoReader {
	public static String getSystemProperty(String key) {
		String value = "";
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", String.class);
			// get is static, so invoke takes a null receiver.
			Object result = method.invoke(null, key);
			if (result == null) {
				value = "";
			} else {
				value = ((String) result).trim();
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	public static String readFirstLine(File file) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = new FileInputStream(file.getAbsolutePath());
			reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
			// Only the first line is read. An empty file returns "", a missing file returns ""
			// without logging, and other I/O errors are logged.
			String str = reader.readLine();
			if (str == null) {
				return "";
			}
			return str.trim();
		} catch (FileNotFoundException fe) {
			return "";
		} catch (IOException e) {
			LogUtils.printExceptionStackTrace(e);
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}
	}
}
