/*
 * Builds a log tag by prefixing a class's simple name, e.g. "spuu_Player".
 */
package com.veltanex.spuu.util;

public class LogTagUtil {
	public static String makeLogTag(Class c) {
		return "spuu_" + c.getSimpleName();
	}
}
