/*
 * Sorts LocalFile entries with directories before files, then by last-modified time, newest first.
 * A pair where either entry has no File counts as equal, leaving its relative order to the sort.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator<LocalFile> {
    @Override
    public int compare(LocalFile file1, LocalFile file2) {
        File f1=file1.getFile();
        File f2=file2.getFile();
        if (f1 == null || f2 == null) {
            return 0;
        }
        if (f1.isFile() && f2.isDirectory()) {
            return 1;
        } else if (f1.isDirectory() && f2.isFile()) {
            return -1;
        }
        else {
            return  Long.compare(f2.lastModified(),f1.lastModified());
        }
    }
}
