/*
 * Maps workflow status names to the code strings 1 to 6; ABORTED, null and any unknown status all
 * give 6.
 */
package com.melvirel.util;

public class StatusMapUtil {

	public static String statusConvert(String status) {
		if ("RUNNING".equals(status)) {
			return "1";
		} else if ("WAITING".equals(status)) {
			return "2";
		} else if ("SUSPENDED".equals(status)) {
			return "3";
		} else if ("COMPLETE".equals(status)) {
			return "4";
		} else if ("TERMINATED".equals(status)) {
			return "5";
		} else if ("ABORTED".equals(status)) {
			return "6";
		} else {
			return "6";
		}
	}

}
