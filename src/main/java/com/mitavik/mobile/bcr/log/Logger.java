/*
 * Static logging front end over android.util.Log, with an optional copy to a text file on external
 * storage. Text-only v, d, i and w calls go out only while isShow is set; calls with a Throwable
 * and e() go out while isShowError is set. Each of these then passes to log(), which writes to the
 * file only when isSaveInFile is set. File writes go through one Logger instance per DebugLog key,
 * taken from Factory. print and error capture the time and the caller's stack on the calling
 * thread, then hand the write to the ThreadPool log thread, where synchronized printSync opens the
 * file on first use and appends a line.
 */
package com.mitavik.mobile.bcr.log;

import android.os.Environment;
import android.util.Log;

import com.mitavik.mobile.bcr.utils.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Logger {

	/**
	 * As set here, the text-only v, d, i and w calls produce no output at all.
	 */
	private static boolean isShow = false;
	private static boolean isShowError = true;
	/**
	 * While this is false, log() skips file output, so no Logger instance is created and no file
	 * is opened.
	 */
	private static boolean isSaveInFile = false;
	private static boolean isToast = false;
	private static final String LOG_FILE_DIR = DebugLog.getPath();

	/**
	 * The DebugLog key. It is the Android log tag for open errors and the prefix of the log file
	 * name.
	 */
	private String mTag;

	/**
	 * Opened lazily by tryToOpen and kept for the life of the instance. It stays null if storage
	 * is unavailable, and lines are then dropped.
	 */
	private PrintWriter mWriter = null;
	private DateFormat mFormatter;
	private int mPid = 0;

	private Logger(String tag) {
		mTag = tag;
		mFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault());
		mPid = android.os.Process.myPid();
		print(getClass(), "--------------- Logger started.");
	}

	/**
	 * Retried from every printSync while mWriter is null, so file logging starts once storage
	 * becomes mounted.
	 */
	private void tryToOpen() {
		if (null == mWriter) {
			try {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Log.e(mTag, "Could not write debug logs: SD card is not mounted");
				} else {
					File logDir = new File(Environment.getExternalStorageDirectory(), LOG_FILE_DIR);
					if (!logDir.exists() && !logDir.mkdirs()) {
						Log.e(mTag, "Could not create log directory");
					} else {
						// For key MITAVIK_BCR the name is MITAVIK_BCR_yyyy.MM.dd HH-mm-ss.SSS.txt,
						// from the time of first opening. Colons become dashes, and the stream
						// appends.
						File file = new File(logDir, mTag + "_" + mFormatter.format(System.currentTimeMillis()).replace(':', '-') + ".txt");
						FileOutputStream out = new FileOutputStream(file, true);
						mWriter = new PrintWriter(out);
					}
				}

			} catch (FileNotFoundException e) {
				Log.e(mTag, "FileNotFoundException", e);
			}
		}
	}

	/**
	 * MessageFormat is applied only when args are given, and a bad pattern leaves msg unchanged.
	 * The public methods pass no args, so braces in messages are written literally.
	 */
	private String format(String msg, Object... args) {
		if ((null != args) && (0 != args.length)) {
			try {
				msg = MessageFormat.format(msg, args);
			} catch (Exception e) {
				// nothing to do
			}
		}
		return msg;
	}

	private void print(final Class<?> l, final String msg, final Object... args) {
		// The time is taken at the call, not when the log thread writes the line.
		final Date date = new Date();
		// Created here on the caller's thread so its stack still holds the caller's frame. Inside
		// the Runnable it would show only the log thread.
		final Throwable thr = new Throwable();
		ThreadPool.getInstance().getLogThread().execute(new Runnable() {

			@Override
			public void run() {
				printSync(l, date, thr, msg, args);

			}
		});

	}

	private void error(final Class<?> l, final String msg, final Throwable e) {
		final Date date = new Date();
		final Throwable thr = new Throwable();
		ThreadPool.getInstance().getLogThread().execute(new Runnable() {

			@Override
			public void run() {
				printSync(l, date, thr, msg);

				// The stack trace follows the message line. It is skipped when no file could be
				// opened.
				if (null != mWriter) {
					e.printStackTrace(mWriter);
				}

			}
		});
	}

	/**
	 * synchronized so that lines from different tasks don't interleave and tryToOpen runs one call
	 * at a time.
	 */
	private synchronized void printSync(Class<?> l, Date date, Throwable thr, String msg, Object... args) {
		tryToOpen();
		if (null == mWriter) {
			return;
		}
		StackTraceElement[] elements = thr.getStackTrace();
		StackTraceElement target = null;
		String clsName = l.getName();
		for (StackTraceElement el : elements) {
			if (!el.getClassName().equals(clsName)) {
				target = el;
				break;
			}
		}
		// Line shape: timestamp, ": ", message, trace suffix, ", pid=" and the process id.
		mWriter.println(format(mFormatter.format(date) + ": " + msg + traceSuffix(target), args) + ", pid=" + mPid);
		mWriter.flush();
	}

	private String traceSuffix(StackTraceElement el) {
		// " ###" marks that no outside frame was found.
		return (null == el) ? " ###" : " # " + el.getClassName() + "." + el.getMethodName() + "(sourceFile:" + el.getLineNumber() + ")";
	}

	private static void log(DebugLog tag, String msg, Object... args) {
		if (isSaveInFile){
			Logger logger = Factory.getInstance().getLogger(tag);
			logger.print(logger.getClass(), msg, args);

		}
	}

	/**
	 * Chosen over the varargs overload whenever the third argument is a Throwable, because
	 * fixed-arity methods win overload resolution.
	 */
	private static void log(DebugLog tag, String msg, Throwable e) {
		if (isSaveInFile) {
			Logger logger = Factory.getInstance().getLogger(tag);
			logger.error(logger.getClass(), msg, e);
		}
	}

	public static void v(String tag, String text) {
		if (isShow) {
			Log.v(tag, text);
			log(DebugLog.BCR, tag + ": " + text);
		}
	}

	public static void v(String tag, String text, final Throwable e) {
		if (isShowError) {
			Log.v(tag, text, e);
			log(DebugLog.BCR, tag + ": " + text, e);
		}
	}

	public static void d(String tag, String text) {
		if (isShow) {
			Log.d(tag, text);
			log(DebugLog.BCR, tag + ": " + text);
		}
	}

	public static void d(String tag, String text, final Throwable e) {
		if (isShowError) {
			Log.d(tag, text, e);
			log(DebugLog.BCR, tag + ": " + text, e);
		}
	}

	public static void i(String tag, String text) {
		if (isShow) {
			Log.i(tag, text);
			log(DebugLog.BCR, tag + ": " + text);
		}
	}

	public static void i(String tag, String text, final Throwable e) {
		if (isShowError) {
			Log.i(tag, text, e);
			log(DebugLog.BCR, tag + ": " + text, e);
		}


	}

	public static void w(String tag, String text) {
		if (isShow) {
			Log.w(tag, text);
			log(DebugLog.BCR, tag + ": " + text);
		}
	}


	public static void w(String tag, String text, final Throwable e) {
		if (isShowError) {
			Log.w(tag, text, e);
			log(DebugLog.BCR, tag + ": " + text, e);
		}
	}

	/**
	 * Both one-Throwable forms log at error level despite the w name. They use the fixed text
	 * "error" for Android and the bare tag for the file.
	 */
	public static void w(String tag, Exception e) {
		if (isShowError) {
			Log.e(tag, "error", e);
			log(DebugLog.BCR, tag, e);
		}
	}

	public static void w(String tag, Throwable t) {
		if (isShowError) {
			Log.e(tag, "error", t);
			log(DebugLog.BCR, tag, t);
		}
	}

	public static void e(String tag, String msg) {
		if (isShowError) {
			Log.e(tag, msg);
			log(DebugLog.BCR, tag + ": " + msg);
		}
	}

	public static void e(String tag, String msg, final Throwable thr) {
		if (isShowError) {
			Log.e(tag, msg, thr);
			log(DebugLog.BCR, tag + ": " + msg, thr);
		}
	}

	public static void e(String tag, Exception e) {
		if (isShowError) {
			Log.e(tag, "error", e);
			log(DebugLog.BCR, tag, e);
		}
	}

	// The long names that the newer screens call, each the same as its short form above.
	public static void verbose(String tag, String text) { v(tag, text); }
	public static void debug(String tag, String text) { d(tag, text); }
	public static void debug(String tag, String text, Throwable e) { d(tag, text, e); }
	public static void info(String tag, String text) { i(tag, text); }
	public static void warn(String tag, String text) { w(tag, text); }
	public static void warn(String tag, String text, Throwable e) { w(tag, text, e); }
	public static void warning(String tag, String text) { w(tag, text); }
	public static void error(String tag, String text) { e(tag, text); }
	public static void error(String tag, String text, Throwable e) { e(tag, text, e); }
	/**
	 * e is typed Throwable, so this resolves to w(String, Throwable), not to the Exception
	 * overload.
	 */
	public static void exception(String tag, Throwable e) { w(tag, e); }
	public static void exception(String tag, String text, Throwable e) { e(tag, text, e); }
	public static void errorWithCause(String tag, String text, Throwable e) { e(tag, text, e); }
	public static void errorException(String tag, String text, Throwable e) { e(tag, text, e); }
	public static void warnException(String tag, String text, Throwable e) { w(tag, text, e); }
	public static void logError(String tag, String text, Throwable e) { e(tag, text, e); }
	public static void logWarning(String tag, String text, Throwable e) { w(tag, text, e); }

	/**
	 * Holds one Logger per DebugLog key. getLogger is synchronized, so concurrent first calls
	 * share one instance and one file.
	 */
	private static class Factory {
		private static final Factory INSTANCE = new Factory();

		private Map<String, Logger> mLoggers = new HashMap<String, Logger>();

		public static Factory getInstance() {
			return INSTANCE;
		}

		public synchronized Logger getLogger(DebugLog tag) {
			String key = tag.getKey();
			Logger logger = mLoggers.get(key);
			if (null == logger) {
				// The key becomes the new Logger's tag and file prefix.
				logger = new Logger(key);
				mLoggers.put(key, logger);
			}
			return logger;
		}
	}
}
