/*
 * Mutable record for one live-room PPT file: its id and size, checksum, which document server is
 * in use, whether every server failed, and its download progress. Fields start at 0, null and
 * false until set.
 */
package com.veldelin.live;

/**
 * 直播间的PPT文件：下载到 PPT_SAVE_DIR/md5/ 下，每页一张 pptId_page.jpeg。
 */
public class PPTFile {
    private long id;
    private long fileSize;
    private String name;
    private String md5;
    private String ownerId;
    /**
     * 当前使用的文档服务器在 idcInfo.docServers 中的位置
     */
    private int currentUseServerIndex;
    /**
     * 所有文档服务器都下载失败
     */
    private boolean error;
    /**
     * Only stored here; this class does not clamp or compute it.
     */
    private int downloadPercent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getCurrentUseServerIndex() {
        return currentUseServerIndex;
    }

    public void setCurrentUseServerIndex(int currentUseServerIndex) {
        this.currentUseServerIndex = currentUseServerIndex;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
