package jp.co.velralio.ssdk.library.wrapper.json;

/**
 * このインターフェースは、Java Object を JSONフォーマットの文字列にエンコードします。
 */
public interface Encoder {
    /**
     * Javaオブジェクトを JSON形式の文字列に変換します。
     * 
     * @param object エンコードするJavaオブジェクト
     * @return エンコードしたJava オブジェクトを示すJSON形式の文字列。
     * @throws EncodedException エンコードで問題が発生した場合にスローされます。
     */
    String encode(Object object) throws EncodedException;

}
