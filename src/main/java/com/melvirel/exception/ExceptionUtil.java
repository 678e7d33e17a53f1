/*
 * Turns a throwable's printed stack trace into a String, so callers can carry the full trace as
 * the text of another exception.
 */
package com.melvirel.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * 返回异常的堆栈信息文本
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}
}
