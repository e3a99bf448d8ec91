package com.velvera.ipmi;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for log lines.
 */
public class LogUtil {
	/** The current local time as "yyyy/MM/dd HH:mm:ss". */
	public static String getSystemDateTime() {
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
