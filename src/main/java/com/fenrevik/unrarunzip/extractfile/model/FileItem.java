package com.fenrevik.unrarunzip.extractfile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so any field type added here must be serializable too.
 */
public class FileItem  implements Serializable {
    public String name;
    public String path;
    public Date modifiedDate;
    public long size;
    public int depth;
    /**
     * Defaults to false, but most constructors below set it to true.
     */
    public boolean selected = false;
    public boolean encrypted;
    /**
     * -1 means no position has been assigned yet.
     */
    public int position = -1;
    public boolean checked = false;
    public String mimeType;

    public FileItem(){}

    /**
     * Only name and mimeType are set; path stays null and the entry starts selected.
     */
    public FileItem(String name, String mimeType) {
        this.name = name;
        this.selected = true;
        this.mimeType = mimeType;
    }

    public FileItem(String name, String path, Date modifiedDate ) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        // -1 marks size and depth as unknown, unlike the 0 the other constructors leave.
        this.size = -1;
        this.depth = -1;
        this.selected = true;
        this.encrypted = false;
    }

    public FileItem(String name, String path, boolean selected) {
        this.name = name;
        this.selected = selected;
        this.path = path;
    }

    public FileItem(String name, String path, Date modifiedDate, long size, boolean selected,boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.size = size;
        this.selected = selected;
        this.encrypted = encrypted;
    }

    public FileItem(String name, String path, Date modifiedDate, int depth, boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.depth = depth;
        this.selected = true;
        this.encrypted = encrypted;
    }

    public FileItem(String name, String path, String mimeType, Date modifiedDate, int depth, boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.depth = depth;
        this.selected = true;
        this.encrypted = encrypted;
        this.mimeType = mimeType;
    }


}
