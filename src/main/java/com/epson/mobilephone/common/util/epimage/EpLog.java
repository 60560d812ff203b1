/*
 * Wraps android.util.Log behind a static debug switch, so every logging method does nothing until
 * setDebuggable(true) is called. Each message is prefixed with a [Class#method:line] tag naming
 * the code that called EpLog. The Throwable variants also print the exception's name, message and
 * stack frames, plus its direct cause. heap() logs native and VM memory figures.
 */
package com.epson.mobilephone.common.util.epimage;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public final class EpLog {
	/**
	 * Default tag for the overloads without a tag, and for all stack frame lines.
	 */
	public static final String TAG = "Epson App";

	/**
	 * False by default, so all output is dropped until setDebuggable(true) is called.
	 */
	private static boolean isDebug = false;

	private EpLog() {
	}

	public static void setDebuggable(boolean enable) {
		if (enable) {
			isDebug = true;
		} else {
			isDebug = false;
		}
	}

	public static void v() {
		if (isDebug) {
			Log.v(TAG, getMetaInfo());
		}
	}
	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, getMetaInfo() + null2str(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, getMetaInfo() + null2str(msg));
		}
	}

	public static void d() {
		if (isDebug) {
			Log.d(TAG, getMetaInfo());
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, getMetaInfo() + null2str(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, getMetaInfo() + null2str(msg));
		}
	}

	public static void i() {
		if (isDebug) {
			Log.i(TAG, getMetaInfo());
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, getMetaInfo() + null2str(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, getMetaInfo() + null2str(msg));
		}
	}
	public static void w(String msg) {
		if (isDebug) {
			Log.w(TAG, getMetaInfo() + null2str(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, getMetaInfo() + null2str(msg));
		}
	}

	/**
	 * Besides Log.w's own output, prints tr and its direct cause frame by frame; causes deeper
	 * than one level are not printed.
	 */
	public static void w(String msg, Throwable tr) {
		if (isDebug) {
			Log.w(TAG, getMetaInfo() + null2str(msg), tr);
			printThrowable(tr);

			if (tr.getCause() != null) {
				printThrowable(tr.getCause());
			}
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug) {
			Log.w(tag, getMetaInfo() + null2str(msg), tr);
			printThrowable(tag, tr);

			if (tr.getCause() != null) {
				printThrowable(tr.getCause());
			}
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, getMetaInfo() + null2str(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, getMetaInfo() + null2str(msg));
		}
	}

	public static void e(String msg, Throwable tr) {
		if (isDebug) {
			Log.e(TAG, getMetaInfo() + null2str(msg), tr);
			printThrowable(tr);

			if (tr.getCause() != null) {
				printThrowable(tr.getCause());
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug) {
			Log.e(tag, getMetaInfo() + null2str(msg), tr);
			printThrowable(tag, tr);

			if (tr.getCause() != null) {
				printThrowable(tr.getCause());
			}
		}
	}

	/**
	 * Prints only the exception and its direct cause, with no message line from the caller.
	 */
	public static void e(Throwable tr) {
		if (isDebug) {
			printThrowable(tr);

			if (tr.getCause() != null) {
				printThrowable(tr.getCause());
			}
		}
	}

	/**
	 * Shows a null message as "(null)".
	 */
	private static String null2str(String msg) {
	    return (msg != null) ? msg : "(null)";
	}

	private static void printThrowable(Throwable tr) {
		Log.e(TAG, tr.getClass().getName() + ": " + tr.getMessage());
		StackTraceElement[] stackTrace = tr.getStackTrace();
		int count = stackTrace.length;

		for (int loop = 0; loop < count; loop++) {
			Log.e(TAG, "  at " + getMetaInfo(stackTrace[loop]));
		}
	}

	/**
	 * The header line goes to the given tag, while the frame lines use TAG.
	 */
	private static void printThrowable(String tag, Throwable tr) {
		Log.e(tag, tr.getClass().getName() + ": " + tr.getMessage());
		StackTraceElement[] stackTrace = tr.getStackTrace();
		int count = stackTrace.length;

		for (int loop = 0; loop < count; loop++) {
			Log.e(TAG, "  at " + getMetaInfo(stackTrace[loop]));
		}
	}

	/**
	 * Index 4 skips the frames of the stack-walking call, this method and the public EpLog method,
	 * which leaves that method's caller. It only gives the right frame when called directly from a
	 * public logging method.
	 */
	private static String getMetaInfo() {
		return getMetaInfo(Thread.currentThread().getStackTrace()[4]);
	}

	public static String getMetaInfo(StackTraceElement stackTrace) {
		StringBuffer buffer = new StringBuffer();
		String className = stackTrace.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String methodName = stackTrace.getMethodName();
		int lineNumber = stackTrace.getLineNumber();

		buffer.append("[").append(className).append("#").append(methodName).append(":").append(lineNumber).append("]");
		String str = new String(buffer);

		return str;
	}

	public static final void heap(){
		heap(TAG);
	}
	/**
	 * Logs at info level under Tag. Native free memory is shown in whole kilobytes using integer
	 * division, and the other figures in megabytes with two decimals, so 5242880 bytes gives
	 * 5.00MB. Now Size is total minus free VM memory.
	 */
	public static final void heap(String Tag){

		if (isDebug) {
			DecimalFormat decimalFormat;
			decimalFormat = new DecimalFormat("0.00");
			StringBuffer buffer = new StringBuffer();
			buffer.append("Native heap : ");
			buffer.append("Free=");
			buffer.append(Long.toString(Debug.getNativeHeapFreeSize()/1024));
			buffer.append("kb, ");
			buffer.append("Allocated=");
			buffer.append(decimalFormat.format((Debug.getNativeHeapAllocatedSize()/1024.0)/1024.0));
			buffer.append("MB, ");
			buffer.append("Size=");
			buffer.append(decimalFormat.format((Debug.getNativeHeapSize()/1024.0)/1024.0));
			buffer.append("MB");
			buffer.append(System.getProperty("line.separator"));
			buffer.append("Dalvik heap : ");
			buffer.append("Free=");
			buffer.append(Long.toString(Runtime.getRuntime().freeMemory()/1024));
			buffer.append("kb, ");
			buffer.append("Total=");
			buffer.append(decimalFormat.format((Runtime.getRuntime().totalMemory()/1024.0)/1024.0));
			buffer.append("MB, ");
			buffer.append("Now Size=");
			buffer.append(decimalFormat.format(((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024.0)/1024.0));
			buffer.append("MB, ");
			buffer.append("MAX Size=");
			buffer.append(decimalFormat.format((Runtime.getRuntime().maxMemory()/1024.0)/1024.0));
			buffer.append("MB");
			String str = new String(buffer);
			Log.i(Tag,str);
		}
	}
}
