package com.android.picker.Picker.model;

import java.util.Date;

/**
 * A row of the picker: a folder, a file, or a document of the SD card's tree (documentId set).
 */
public class FileItem {
    public String name;
    public String path;
    public Date lastModified;
    public long size;
    public boolean isDirectory;
    public boolean hidden;
    public boolean selected = false;
    public String documentId;
    /** Set only on a tree listing's "..." row: the document it leads back to. */
    public String target;
    /** -1 outside archives; the path bar reacts only to such entries. */
    public int depth = -1;
    public int storageType;
    public int childCount;

    public FileItem() {
    }

    /** The "..." row of a tree listing, leading to the parent document. */
    public FileItem(String name, String parentDocumentId) {
        this.name = name;
        this.documentId = parentDocumentId;
        this.target = parentDocumentId;
        this.isDirectory = true;
    }

    public FileItem(String name, String path, Date lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.isDirectory = true;
    }

    public FileItem(String name, String path, Date lastModified, int childCount, boolean hidden) {
        this(name, path, lastModified);
        this.childCount = childCount;
        this.hidden = hidden;
    }

    public FileItem(String name, String path, Date lastModified, long size, boolean isDirectory, boolean hidden) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.size = size;
        this.isDirectory = isDirectory;
        this.hidden = hidden;
    }

    public FileItem(String name, String path, String documentId, Date lastModified, int childCount, boolean hidden) {
        this(name, path, lastModified, childCount, hidden);
        this.documentId = documentId;
    }
}
