/*
 * Host part (Robolectric): takes the place of Robolectric's AssetDir on the test class path.
 * Robolectric's binary AssetManager reports every file below a folder ("01_Autumn/1.png"); a
 * device lists the folder's own entries ("01_Autumn"), and so does this listing.
 */
package org.robolectric.res.android;

public class AssetDir {
    private SortedVector<FileInfo> mFileInfo;

    AssetDir() {}

    public int getFileCount() {
        return mFileInfo == null ? 0 : mFileInfo.size();
    }

    public String8 getFileName(int i) {
        return mFileInfo.itemAt(i).getFileName();
    }

    void setFileList(SortedVector<FileInfo> list) {
        mFileInfo = new SortedVector<>();
        for (int i = 0; i < list.size(); i++) {
            String name = list.itemAt(i).getFileName().string();
            int slash = name.indexOf('/');
            FileInfo entry = new FileInfo();
            entry.set(new String8(slash < 0 ? name : name.substring(0, slash)),
                    slash < 0 ? list.itemAt(i).getFileType() : CppAssetManager.FileType.kFileTypeDirectory);
            entry.setSourceName(list.itemAt(i).getSourceName());
            if (FileInfo.findEntry(mFileInfo, entry.getFileName()) < 0) mFileInfo.add(entry);
        }
    }

    static class FileInfo implements Comparable<FileInfo> {
        private String8 mFileName;
        private CppAssetManager.FileType mFileType;
        private String8 mSourceName;

        FileInfo() {}

        void set(String8 path, CppAssetManager.FileType type) {
            mFileName = path;
            mFileType = type;
        }

        String8 getFileName() { return mFileName; }

        void setFileName(String8 name) { mFileName = name; }

        CppAssetManager.FileType getFileType() { return mFileType; }

        void setFileType(CppAssetManager.FileType type) { mFileType = type; }

        String8 getSourceName() { return mSourceName; }

        void setSourceName(String8 name) { mSourceName = name; }

        public boolean isLessThan(FileInfo other) {
            return compareTo(other) < 0;
        }

        @Override
        public int compareTo(FileInfo other) {
            return mFileName.string().compareTo(other.mFileName.string());
        }

        static int findEntry(SortedVector<FileInfo> list, String8 name) {
            for (int i = 0; i < list.size(); i++) {
                if (list.itemAt(i).getFileName().string().equals(name.string())) return i;
            }
            return -1;
        }
    }
}
