/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

/**
 * The stored file to send and the folder to store scans in, as chosen on the sample screen. The
 * device's document store has no picker here: nothing is chosen (null).
 */
public class StorageSettingDataHolder {

    /** A file of the device's document store. */
    public static class StorageSendData {
        public String getFileId() { return null; }
        public String getFileName() { return null; }
    }

    /** A folder of the device's document store. */
    public static class StorageStoreData {
        public String getFolderId() { return null; }
        public String getFolderName() { return null; }
    }

    private final StorageSendData sendData = new StorageSendData();
    private final StorageStoreData storeData = new StorageStoreData();

    public StorageSendData getStorageSendData() {
        return sendData;
    }

    public StorageStoreData getStorageStoreData() {
        return storeData;
    }
}
