/*
 * Immutable holder for one media file: its path, folder name and the MediaStore date-added value
 * in seconds. GetImageModel builds it, and the picture grid reads it.
 */
package com.calnerix.pictureselecter.bean;

/**
 * Description: 媒体库中的一张图片（或一个视频）
 *
 */

public class ImageBean {

    private final String path;     // 文件路径
    private final String folder;   // 所在文件夹名
    private final long dateAdded;  // 加入媒体库的时间（秒）

    public ImageBean(String path, String folder, long dateAdded) {
        this.path = path;
        this.folder = folder;
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public String getFolder() {
        return folder;
    }

    public long getDateAdded() {
        return dateAdded;
    }

}
