/*
 * Orders OneFile entries with directories first, then by getCttime descending, so a file with
 * cttime 200 comes before one with cttime 100.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

import java.util.Comparator;

public class OneFileCTTimeComparator implements Comparator<OneFile> {
    @Override
    public int compare(OneFile file1, OneFile file2) {
        if (file1.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        }
        return Long.compare(file2.getCttime(), file1.getCttime());
    }
}
