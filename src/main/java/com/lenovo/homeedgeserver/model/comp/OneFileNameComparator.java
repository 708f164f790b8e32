/*
 * Orders OneFile entries with directories first, then by case-sensitive name order from
 * String.compareTo, so "Zoo" sorts before "apple".
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

import java.util.Comparator;

public class OneFileNameComparator implements Comparator<OneFile> {
    @Override
    public int compare(OneFile file1, OneFile file2) {
        if (file1.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        }
        return file1.getName().compareTo(file2.getName());
    }
}
