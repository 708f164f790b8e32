/*
 * Puts OneFile directories ahead of files, then orders each group by name length, longest first,
 * so "report.pdf" precedes "a.txt"; equal lengths compare as equal.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;

import java.util.Comparator;

public class OneNameComparator implements Comparator<OneFile> {

    @Override
    public int compare(OneFile file1, OneFile file2) {
        if(file1.isDirectory() && !file2.isDirectory()){
            return -1;
        }else if(!file1.isDirectory() && file2.isDirectory()){
            return 1;
        }
        return Integer.compare(file2.getName().length(),file1.getName().length());
    }
}
