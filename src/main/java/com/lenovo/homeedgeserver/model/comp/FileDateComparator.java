/*
 * Orders LocalFile entries newest first by getDate; an instance compared with itself returns 0
 * without reading dates.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.phone.LocalFile;

import java.util.Comparator;

public class FileDateComparator implements Comparator<LocalFile> {
    @Override
    public int compare(LocalFile file1, LocalFile file2) {
        if (file1 == file2) {
            return 0;
        }
        return Long.compare(file2.getDate(), file1.getDate());
    }
}
