/*
 * Holds the entry data reported back after a new entry is created. Only code in this package can
 * build it, passing the response map straight to Entry. It declares no members besides that
 * constructor.
 */
package jp.co.velralio.ssdk.library.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/**
 * アドレス帳にエントリーを登録する際、新規登録したエントリーのデータ情報です。<br>
 * 新規エントリーの作成メソッド実行の結果、内容が通知されます。<br>
 * 
 * エントリーの情報は、名称の文字列、または情報の値に応じた型を持つデータで構成されています。<br>
 * {@link CreateEntryResponseBody}クラスはエントリーの情報を Map<String, Object>で保持します。<br>
 * 本クラスで保持するデータの詳細は、ラッパーAPI仕様書を参照して下さい。<br>
 * 
 */
public class CreateEntryResponseBody extends Entry implements ResponseBody {

    /**
     * 指定された情報を保持する{@link CreateEntryResponseBody}インスタンスを新規に生成します。
     * 
     * @param map
     *            エントリーの新規追加時に登録されたエントリーの情報
     */
    CreateEntryResponseBody(Map<String, Object> map) {
        super(map);
    }
}
