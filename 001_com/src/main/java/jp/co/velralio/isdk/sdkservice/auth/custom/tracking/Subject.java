package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通知の対象となるイベント種別情報.
 */
public class Subject implements Serializable {

    private static final long serialVersionUID = 2180738870490137701L;

    /** [コピー-黒　大]. */
    private final short COPY_BLACK_LARGE = 1 << 0;

    /** [コピー-黒　小]. */
    private final short COPY_BLACK_SMALL = 1 << 1;

    /** [コピー-フルカラー　大]. */
    private final short COPY_FULLCOLOR_LARGE = 1 << 2;

    /** [コピー-フルカラー　小]. */
    private final short COPY_FULLCOLOR_SMALL = 1 << 3;

    /** [プリンタ-黒　大]. */
    private final short PRINTER_BLACK_LARGE = 1 << 4;

    /** [プリンタ-黒　小]. */
    private final short PRINTER_BLACK_SMALL = 1 << 5;

    /** [プリンタ-フルカラー　大]. */
    private final short PRINTER_FULLCOLOR_LARGE = 1 << 6;

    /** [プリンタ-フルカラー　小]. */
    private final short PRINTER_FULLCOLOR_SMALL = 1 << 7;

    /** [スキャン]の設定値(true). */
    private static final short SCAN_PERMISSION = 1 << 8;

    /** [スキャン]の設定有無. */
    private static final short SCAN_ENABLED = 1 << 9;

    /** [コピー-黒　大]. */
    private boolean copyBlackLarge = false;

    /** [コピー-黒　小]. */
    private boolean copyBlackSmall = false;

    /** [コピー-フルカラー　大]. */
    private boolean copyFullColorLarge = false;

    /** [コピー-フルカラー　小]. */
    private boolean copyFullColorSmall = false;

    /** [プリンタ-黒　大]. */
    private boolean prtBlackLarge = false;

    /** [プリンタ-黒　小]. */
    private boolean prtBlackSmall = false;

    /** [プリンタ-フルカラー　大]. */
    private boolean prtFullColorLarge = false;

    /** [プリンタ-フルカラー　小]. */
    private boolean prtFullColorSmall = false;

    /** [スキャン]. */
    private transient Boolean scan = null;

    /** ユーザーID. */
    private String userId = null;

    /**
     * [コピー-黒　大]のgetter.
     * @return 設定値
     */
    public boolean getCopyBlackLarge() {
        return copyBlackLarge;
    }

    /**
     * [コピー-黒　大]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setCopyBlackLarge(boolean b) {
        this.copyBlackLarge = b;
    }

    /**
     * [コピー-黒　小]のgetter.
     * @return 設定値
     */
    public boolean getCopyBlackSmall() {
        return copyBlackSmall;
    }

    /**
     * [コピー-黒　小]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setCopyBlackSmall(boolean b) {
        this.copyBlackSmall = b;
    }

    /**
     * [コピー-フルカラー　大]のgetter.
     * @return 設定値
     */
    public boolean getCopyFullColorLarge() {
        return copyFullColorLarge;
    }

    /**
     * [コピー-フルカラー　大]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setCopyFullColorLarge(boolean b) {
        this.copyFullColorLarge = b;
    }

    /**
     * コピー-フルカラー　小のgetter.
     * @return 設定値
     */
    public boolean getCopyFullColorSmall() {
        return copyFullColorSmall;
    }

    /**
     * [コピー-フルカラー　小]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setCopyFullColorSmall(boolean b) {
        this.copyFullColorSmall = b;
    }

    /**
     * [プリンタ-黒　大]のgetter.
     * @return 設定値
     */
    public boolean getPrtBlackLarge() {
        return prtBlackLarge;
    }

    /**
     * [プリンタ-黒　大]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setPrtBlackLarge(boolean b) {
        this.prtBlackLarge = b;
    }

    /**
     * [プリンタ-黒　小]のgetter.
     * @return 設定値
     */
    public boolean getPrtBlackSmall() {
        return prtBlackSmall;
    }

    /**
     * [プリンタ-黒　小]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setPrtBlackSmall(boolean b) {
        this.prtBlackSmall = b;
    }

    /**
     * [プリンタ-フルカラー　大]のgetter.
     * @return 設定値
     */
    public boolean getPrtFullColorLarge() {
        return prtFullColorLarge;
    }

    /**
     * [プリンタ-フルカラー　大]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setPrtFullColorLarge(boolean b) {
        this.prtFullColorLarge = b;
    }

    /**
     * [プリンタ-フルカラー　小]のgetter.
     * @return 設定値
     */
    public boolean getPrtFullColorSmall() {
        return prtFullColorSmall;
    }

    /**
     * [プリンタ-フルカラー　小]のsetter.
     * @param b 設定値([true:通知対象]/[false:通知対象外])
     */
    public void setPrtFullColorSmall(boolean b) {
        this.prtFullColorSmall = b;
    }

    /**
     * ユーザーIDのgetter.
     * @return ユーザーID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザーIDのsetter.
     * @param str ユーザーID
     */
    public void setUserId(String str) {
        this.userId = str;
    }

    /**
     * オブジェクトのbyte列への変換.
     * @param out byte列書き出し用ストリーム
     * @throws IOException 書き込み中の入出力エラー
     */
    private void writeObject(ObjectOutputStream out) throws IOException {

        short statusCode = 0;

        statusCode |= copyBlackLarge ? COPY_BLACK_LARGE : 0;
        statusCode |= copyBlackSmall ? COPY_BLACK_SMALL : 0;
        statusCode |= copyFullColorLarge ? COPY_FULLCOLOR_LARGE : 0;
        statusCode |= copyFullColorSmall ? COPY_FULLCOLOR_SMALL : 0;
        statusCode |= prtBlackLarge ? PRINTER_BLACK_LARGE : 0;
        statusCode |= prtBlackSmall ? PRINTER_BLACK_SMALL : 0;
        statusCode |= prtFullColorLarge ? PRINTER_FULLCOLOR_LARGE : 0;
        statusCode |= prtFullColorSmall ? PRINTER_FULLCOLOR_SMALL : 0;
        statusCode |= scan != null ? SCAN_ENABLED : 0;
        statusCode |= Boolean.TRUE.equals(scan) ? SCAN_PERMISSION : 0;

        out.writeShort(statusCode);
        // writeUTF throws if userId is null, so a Subject must have a user ID set before it can be
        // serialized.
        out.writeUTF(userId);
    }

    /**
     * byte列からのオブジェクトへの復元.
     * @param in 読み込み元入力ストリーム
     * @throws IOException 読み込み中の入出力エラー
     */
    private void readObject(ObjectInputStream in) throws IOException {

        short statusCode = in.readShort();

        copyBlackLarge = (statusCode & COPY_BLACK_LARGE) > 0;
        copyBlackSmall = (statusCode & COPY_BLACK_SMALL) > 0;
        copyFullColorLarge = (statusCode & COPY_FULLCOLOR_LARGE) > 0;
        copyFullColorSmall = (statusCode & COPY_FULLCOLOR_SMALL) > 0;
        prtBlackLarge = (statusCode & PRINTER_BLACK_LARGE) > 0;
        prtBlackSmall = (statusCode & PRINTER_BLACK_SMALL) > 0;
        prtFullColorLarge = (statusCode & PRINTER_FULLCOLOR_LARGE) > 0;
        prtFullColorSmall = (statusCode & PRINTER_FULLCOLOR_SMALL) > 0;

        // SCAN_PERMISSION is only meaningful when SCAN_ENABLED is set. Without SCAN_ENABLED, scan
        // is restored as null whatever the permission bit holds.
        scan = (statusCode & SCAN_ENABLED) > 0 ? (statusCode & SCAN_PERMISSION) > 0 : null;

        userId = in.readUTF();
    }

    /**
     * [スキャン]のgetter.
     * <p>パッケージ限定.
     * @return 設定値
     */
    Boolean getScanExact() {
        return scan;
    }

    /**
     * [スキャン]のsetter.
     * <p>パッケージ限定.
     * @param scan 設定状態, null:権限なし, true:通知する, false:通知しない
     */
    void setScanExact(Boolean scan) {
        this.scan = scan;
    }

    /**
     * [スキャン]のgetter.
     * @return 設定値
     */
    public boolean getScan() {
        if (scan == null) {
            return true;
        }
        return scan;
    }

    /**
     * [スキャン]のsetter.
     * @param enabled 設定状態, true:通知する, false:通知しない
     */
    public void setScan(boolean enabled) {
        scan = enabled;
    }
}
