/*
 * Static logging facade that passes each message to one pluggable LogRecorder as a level word, a
 * tag and the text, with the recorder and the debug flag held in shared static state. While no
 * recorder is set, including after setRecorder(null), messages go to a built-in recorder that
 * discards them. The one-argument overloads use the tag "wrapper".
 */
package jp.co.velralio.ssdk.sample.wrapper.log;

/**
 * 
 * 参考実装：ログクラスです
 * 
 */
public final class Logger {
	public static final String TAG = "wrapper";

	public static interface LogRecorder {
		void logging(String level, String tag, String text);
	}

	private static boolean debug = true;

	private static LogRecorder recorder;

	private static final LogRecorder CONSOLE_RECORDER = new LogRecorder() {

		@Override
		public void logging(String level, String tag, String text) {
			// レコーダ未設定時は何も出力しない
		}
	};

	public static LogRecorder getRecorder() {
		return recorder;
	}

	public static void setRecorder(LogRecorder recorder) {
		Logger.recorder = recorder;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}

	public static void setDebugEnabled(boolean debug) {
		Logger.debug = debug;
	}

	private static void logging(String level, String tag, String text) {
		if (recorder != null) {
			recorder.logging(level, tag, text);
		} else {
			CONSOLE_RECORDER.logging(level, tag, text);
		}
	}

	public static void debug(String text) {
		debug(TAG, text);
	}

	public static void debug(String tag, String text) {
		// Only debug output depends on this flag, which starts true. Info and warn are passed on
		// unconditionally.
		if (isDebugEnabled()) {
			logging("debug", tag, text);
		}
	}

	public static void info(String text) {
		info(TAG, text);
	}

	public static void info(String tag, String text) {
		logging("info", tag, text);
	}

	public static void warn(String text) {
		warn(TAG, text);
	}

	public static void warn(String tag, String text) {
		logging("warn", tag, text);
	}

	private Logger() {
		// 本クラスは、ユーティリティクラスと判断し, コンストラクタを不可視に設定
	}
}
