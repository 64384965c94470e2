package jp.co.velralio.ssdk.library.wrapper.json;

/**
 * この例外はJSONのエンコードで発生した問題の情報をラップします。
 */
public class EncodedException extends Exception {
    /** シリアルバージョン。 */
    private static final long serialVersionUID = 5420707295257149654L;

    /**
     * {@link EncodedException}を生成します。
     */
    public EncodedException() {
        super();
    }

    /**
     * 指定されたエラーメッセージを含む{@link EncodedException}を生成します。
     * 
     * @param message
     *            エラーメッセージ
     */
    public EncodedException(String message) {
        super(message);
    }

    /**
     * 指定された<code>cause</code>を含む{@link EncodedException}を生成します。
     * 
     * @param cause
     *            例外に含める事象
     */
    public EncodedException(Throwable cause) {
        // The message comes from cause.toString() when cause is not null, and is null otherwise.
        super(cause);
    }

    /**
     * 指定されたエラーメッセージ、例外に含める事象を含む{@link EncodedException}を生成します。
     * 
     * @param message
     *            エラーメッセージ
     * @param cause
     *            例外に含める事象
     */
    public EncodedException(String message, Throwable cause) {
        // Both values are kept, so getCause() returns the wrapped exception.
        super(message, cause);
    }
}
