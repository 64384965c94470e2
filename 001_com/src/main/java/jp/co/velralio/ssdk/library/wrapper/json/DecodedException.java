package jp.co.velralio.ssdk.library.wrapper.json;

/**
 * この例外はJSONのデコードで発生した問題の情報をラップします。
 */
public class DecodedException extends Exception {
    /** シリアルバージョン。 */
    private static final long serialVersionUID = 1828373960600673705L;

    /**
     * {@link DecodedException}を生成します。
     */
    public DecodedException() {
        super();
    }

    /**
     * 指定されたエラーメッセージを含む{@link DecodedException}を生成します。
     * 
     * @param message
     *            エラーメッセージ
     */
    public DecodedException(String message) {
        super(message);
    }

    /**
     * 指定された<code>cause</code>を含む{@link DecodedException}を生成します。
     * 
     * @param cause
     *            例外に含める事象
     */
    public DecodedException(Throwable cause) {
        // The message comes from cause.toString() when cause is not null, and is null otherwise.
        super(cause);
    }

    /**
     * 指定されたエラーメッセージ、例外に含める事象を含む{@link DecodedException}を生成します。
     * 
     * @param message
     *            エラーメッセージ
     * @param cause
     *            例外に含める事象
     */
    public DecodedException(String message, Throwable cause) {
        // Both values are kept, so getCause() returns the wrapped exception.
        super(message, cause);
    }
}
