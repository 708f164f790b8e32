package com.lenovo.homeedgeserver.utils;

import android.webkit.MimeTypeMap;

public class MIMETypeUtils {

    /**
     * MIME type from the file name's extension; "*&#47;*" when it is unknown.
     */
    public static String getMIMEType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
