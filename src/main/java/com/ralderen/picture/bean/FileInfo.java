/*
 * Fixed record of one file: the constructor sets name, path, size and time, and only getters
 * follow. fileSize is a long, so sizes beyond the int range fit, and time is whatever text the
 * caller passed.
 */
package com.ralderen.picture.bean;

public class FileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    private String time;

    public FileInfo(String fileName, String filePath, long fileSize, String time) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTime() {
        return time;
    }
}
