/*
 * Holds one folder's name, cover path and media type, fixed at construction, plus a mutable file
 * list that callers fill through getPhotos.
 */
package com.lenovo.homeedgeserver.model.phone;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上的媒体目录：名称、封面（目录中最新的文件）、类型（1 图片，2 视频，3 音频，4 文档）及文件列表
 */
public class PhotoDirectory {
    private final String name;
    private final String coverPath;
    private final int mediaType;
    /**
     * getPhotos returns this list itself, so callers add files in place, as LocalDocSortTask does.
     */
    private final List<LocalFile> photos = new ArrayList<>();

    public PhotoDirectory(String name, String coverPath, int mediaType) {
        this.name = name;
        this.coverPath = coverPath;
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<LocalFile> getPhotos() {
        return photos;
    }
}
