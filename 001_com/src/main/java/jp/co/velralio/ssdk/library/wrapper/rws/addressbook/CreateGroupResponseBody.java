package jp.co.velralio.ssdk.library.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/**
 * アドレス帳にグループを登録する際、新規登録したグループのデータ情報です。<br>
 * 新規グループの作成メソッドを実行し成功すると、その結果、内容が通知されます。<br>
 * 
 * 作成したグループの情報は、名称の文字列、または情報の値に応じた型を持つデータで構成されています。<br>
 * {@link CreateGroupResponseBody}クラスはグループの情報を Map<String, Object>で保持します。<br>
 * 本クラスで保持するデータの詳細は、ラッパーAPI仕様書を参照して下さい。<br>
 * 
 */
public class CreateGroupResponseBody extends Group implements ResponseBody {
    /**
     * 指定された情報を保持する{@link CreateGroupResponseBody}インスタンスを新規に生成します。
     * 
     * @param map
     *            グループの新規登録時、登録されたグループの情報
     */
    CreateGroupResponseBody(Map<String, Object> map) {
        // Holds the group data reported back after a new group is created. Only code in this
        // package can build it, passing the response map straight to Group. It declares no members
        // of its own besides this constructor.
        super(map);
    }
}
