/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.application;

/** The stored file to send and the folder to store scans in, as chosen on the sample screen. */
public class StorageSettingDataHolder {

    /** A file of the device's document store. */
    public static class StorageSendData {
        private String fileId;
        private String fileName;

        public String getFileId() { return fileId; }
        public String getFileName() { return fileName; }
        public void setFile(String fileId, String fileName) { this.fileId = fileId; this.fileName = fileName; }
    }

    /** A folder of the device's document store. */
    public static class StorageStoreData {
        private String folderId;
        private String folderName;

        public String getFolderId() { return folderId; }
        public String getFolderName() { return folderName; }
        public void setFolder(String folderId, String folderName) { this.folderId = folderId; this.folderName = folderName; }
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
