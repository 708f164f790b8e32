/*
 * Sorts LocalFile entries with directories before files, then by case-sensitive String.compareTo
 * on names, so "B" precedes "a". If either entry has no File, the pair counts as equal.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<LocalFile> {
    @Override
    public int compare(LocalFile file1, LocalFile file2) {
        File f1=file1.getFile();
        File f2=file2.getFile();
        if (f1 == null || f2 == null) {
            return 0;
        }
        if (f1.isDirectory() && f2.isFile()) {
            return -1;
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;
        }
        else {
            return  f1.getName().compareTo(f2.getName());
        }
    }
}
