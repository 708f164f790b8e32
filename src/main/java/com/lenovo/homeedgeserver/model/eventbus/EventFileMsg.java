/*
 * Bundles a start index with either a list of OneFile entries (optionally with a OneFileType) or a
 * list of local java.io.File pictures flagged by isLocalPicture. Each constructor fills only one
 * of the two lists. The other list keeps its empty default, so its getter returns an empty list
 * rather than null unless null is passed or set. Lists are stored and returned by reference, so
 * later changes by either side show through.
 */
package com.lenovo.homeedgeserver.model.eventbus;

import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;

import java.io.File;
import java.util.ArrayList;

public class EventFileMsg {
    private OneFileType fileType;
    /**
     * The empty default matters for objects built by the picture constructor, which never assigns
     * this list.
     */
    private ArrayList<OneFile> oneFilesList = new ArrayList<OneFile>();
    /**
     * Stays empty for every constructor except the (int, boolean, ArrayList<File>) one.
     */
    private ArrayList<File> picList = new ArrayList<File>();
    private int startIndex;
    private boolean isLocalPicture;

    /**
     * Leaves isLocalPicture false and picList as its empty default.
     */
    public EventFileMsg(int startIndex1, ArrayList<OneFile> oneFilesList1, OneFileType fileType1) {
        startIndex = startIndex1;
        oneFilesList = oneFilesList1;
        fileType = fileType1;
    }

    /**
     * Leaves fileType null and isLocalPicture false, so callers of getFileType must handle null.
     */
    public EventFileMsg(int startIndex1, ArrayList<OneFile> oneFilesList1) {
        startIndex = startIndex1;
        oneFilesList = oneFilesList1;
    }

    /**
     * The only constructor that fills picList; fileType stays null and oneFilesList stays empty.
     */
    public EventFileMsg(int startIndex1, boolean isLocalPictrue, ArrayList<File> picList1) {
        startIndex = startIndex1;
        isLocalPicture = isLocalPictrue;
        picList = picList1;
    }

    /**
     * Like the first constructor but also sets isLocalPicture; picList stays empty.
     */
    public EventFileMsg(int startIndex, boolean isLocalPictrue, ArrayList<OneFile> oneFilesList1, OneFileType fileType1) {
        this.startIndex = startIndex;
        this.isLocalPicture = isLocalPictrue;
        oneFilesList = oneFilesList1;
        this.fileType = fileType1;
    }

    public OneFileType getFileType() {
        return fileType;
    }

    public ArrayList<OneFile> getOneFileList() {
        return oneFilesList;
    }

    public ArrayList<File> getPicList() {
        return picList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isLocalPicture() {
        return isLocalPicture;
    }

    public void setFileType(OneFileType fileType1) {
        fileType = fileType1;
    }

    public void setLocalPicture(boolean localPicture) {
        isLocalPicture = localPicture;
    }

    public void setOneFileList(ArrayList<OneFile> oneFileList) {
        this.oneFilesList = oneFileList;
    }

    public void setPicList(ArrayList<File> picList) {
        this.picList = picList;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
