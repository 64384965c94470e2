package jp.co.velralio.ssdk.library.wrapper.log;

/**
 * ラッパー共通のログフレームワークです。
 * <p>
 * {@link #setRecorder(LogRecorder)}で{@link LogRecorder}を設定すると、
 * すべてのログ出力はそのレコーダーに委譲されます。
 * <p>
 * <strong>ログレコーダーを設定しない場合、ログは出力されません。</strong>
 * <p>
 * 次のようにログレコーダーを差し替える事で出力先を変更できます。
 * <pre class="prettyprint">
 *   public class MyLogRecorder implements Logger.LogRecorder {
 *       {@literal @}Override
 *       public void logging(String level, String tag, String message) {
 *           // 任意の出力先へ出力
 *       }
 *   }
 *
 *   Logger.setRecorder(new MyLogRecorder());
 *   Logger.setDebugEnabled(true);
 * </pre>
 */
public final class Logger {
    /** 固定TAG名です。 */
    public static final String TAG = "wrapper";

    /** デバッグログを出力するかどうか。 */
    private static boolean debug = true;

    /** 設定されたログレコーダー。 */
    private static LogRecorder recorder;

    /** レコーダー未設定時に使用する、何も出力しない {@link LogRecorder} です。 */
    private static final LogRecorder CONSOLE_RECORDER = new LogRecorder() {
        // The empty body makes logging a no-op when no recorder is set, so callers need no null
        // check.
        @Override
        public void logging(String level, String tag, String message) {
            /* 何もしない */
        }
    };

    /**
     * LogRecorderの実装を取得します。
     * 
     * @return {@link LogRecorder}
     */
    public static LogRecorder getRecorder() {
        // This returns null when no recorder has been set, not the fallback recorder that logging
        // uses.
        return recorder;
    }

    /**
     * LogRecorderの実装を設定します。
     * 
     * @param recorder
     *            {@link LogRecorder} の実装
     */
    public static void setRecorder(LogRecorder recorder) {
        // The static fields are read and written without synchronization, so a recorder set on one
        // thread may not be seen at once by others.
        Logger.recorder = recorder;
    }

    /**
     * デバッグログの出力設定を取得します。
     * 
     * @return DEBUGログの出力を有効だと判定する場合は<code>true</code>
     */
    public static boolean isDebugEnabled() {
        return Logger.debug;
    }

    /**
     * デバッグログの有効化の設定を変更します。
     * 
     * @param debug
     *            DEBUGログの出力を許可する場合は<code>true</code>
     */
    public static void setDebugEnabled(boolean debug) {
        Logger.debug = debug;
    }

    /**
     * ログレベルとタグを付けて、設定されたレコーダーへログを渡します。
     * 
     * @param level
     *            出力対象のログレベル
     * @param tag
     *            出力対象のログに設定するタグ
     * @param message
     *            出力対象のログに包含する文字列
     */
    private static void logging(String level, String tag, String message) {
        // Passing null to setRecorder is allowed, and it falls back to the recorder that prints
        // nothing.
        if (recorder != null) {
            recorder.logging(level, tag, message);
        } else {
            // Without a recorder the log is thrown away, even though the field is named
            // CONSOLE_RECORDER.
            CONSOLE_RECORDER.logging(level, tag, message);
        }
    }

    /**
     * Debugレベルでログを出力します。
     * 
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void debug(String message) {
        debug(TAG, message);
    }

    /**
     * Debugレベルでログを出力します。
     * 
     * @param tag
     *            出力対象のログに設定するタグ
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void debug(String tag, String message) {
        // The debug flag starts as true, so debug logs reach the recorder until
        // setDebugEnabled(false) is called.
        if (!isDebugEnabled()) {
            return;
        }
        // Info and warn skip this check and reach the recorder whatever the debug flag is.
        logging("debug", tag, message);
    }

    /**
     * Infoレベルでログを出力します。
     * 
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void info(String message) {
        info(TAG, message);
    }

    /**
     * Infoレベルでログを出力します。
     * 
     * @param tag
     *            出力対象のログに設定するタグ
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void info(String tag, String message) {
        logging("info", tag, message);
    }

    /**
     * Warnレベルでログを出力します。
     * 
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void warn(String message) {
        warn(TAG, message);
    }

    /**
     * Warnレベルでログを出力します。
     * 
     * @param tag
     *            出力対象のログに設定するタグ
     * @param message
     *            出力対象のログに包含する文字列
     */
    public static void warn(String tag, String message) {
        logging("warn", tag, message);
    }

    /**
     * The private constructor stops instances from being made, because every member is static.
     */
    private Logger() {
    }

    /**
     * ログレコーダーのインターフェース仕様です。
     * <p>
     * ラッパー内における各種クラスの情報やその他のAPI実行情報を、 外部のログに出力する際に利用します。
     * </p>
     */
    public interface LogRecorder {

        /**
         * ログレベルとタグを指定して文字列を出力します。
         * 
         * @param level
         *            出力対象のログレベル
         * @param tag
         *            出力対象のログに設定するタグ
         * @param message
         *            出力対象のログに包含する文字列
         */
        void logging(String level, String tag, String message);
    }

    
}
