/*
 * Names the file categories a list can show and maps some of them to lowercase category strings
 * through two lookups that differ only in their fallback.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import java.io.Serializable;

public enum OneFileType implements Serializable {
    /**
     * 文件类型 ALL PCSHARE VIDEO AUDIO PICTURE DOC
     * RECENT SEARCH SAFEBOX
     */
    ALL,
    PCSHARE,
    VIDEO,
    AUDIO,
    PICTURE,
    DOC,
    RECENT,
    SEARCH,
    SAFEBOX;

    /**
     * 获取搜索文件类型
     * @param type:文件类型
     * @return 文件类型, pic/doc/video/audio/all
     */
    public static String getSearchType(OneFileType type) {
        // Starts at "all", so ALL, PCSHARE, RECENT, SEARCH, SAFEBOX and a null argument fall
        // through to "all".
        String sType = "all";
        if (type == PICTURE) {
            sType = "pic";
        } else if (type == DOC) {
            sType = "doc";
        } else if (type == VIDEO) {
            sType = "video";
        } else if (type == AUDIO) {
            sType = "audio";
        }
        return sType;
    }

    /**
     * There is no "all" fallback here: PICTURE and every unmatched value, null included, yield
     * "pic".
     */
    public static String getServerTypeName(OneFileType type) {
        if (type == DOC) {
            return "doc";
        } else if (type == VIDEO) {
            return "video";
        } else if (type == AUDIO) {
            return "audio";
        } else {
            return "pic";
        }
    }
}
