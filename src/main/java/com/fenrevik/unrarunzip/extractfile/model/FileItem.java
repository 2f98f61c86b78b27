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
    /** How many entries a folder holds. */
    public int childCount;
    /**
     * Defaults to false, but most constructors below set it to true.
     */
    public boolean isDirectory = false;
    public boolean encrypted;
    /**
     * The level of an archive entry inside its archive; -1 means none has been assigned yet.
     */
    public int archiveDepth = -1;
    public boolean checked = false;
    /** The document id of an item reached through the Storage Access Framework; null otherwise. */
    public String documentId;

    public FileItem(){}

    /**
     * Only name and documentId are set; path stays null and the entry is a folder.
     */
    public FileItem(String name, String documentId) {
        this.name = name;
        this.isDirectory = true;
        this.documentId = documentId;
    }

    public FileItem(String name, String path, Date modifiedDate ) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        // -1 marks size and child count as unknown, unlike the 0 the other constructors leave.
        this.size = -1;
        this.childCount = -1;
        this.isDirectory = true;
        this.encrypted = false;
    }

    public FileItem(String name, String path, boolean isDirectory) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.path = path;
    }

    public FileItem(String name, String path, Date modifiedDate, long size, boolean isDirectory,boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.size = size;
        this.isDirectory = isDirectory;
        this.encrypted = encrypted;
    }

    public FileItem(String name, String path, Date modifiedDate, int childCount, boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.childCount = childCount;
        this.isDirectory = true;
        this.encrypted = encrypted;
    }

    public FileItem(String name, String path, String documentId, Date modifiedDate, int childCount, boolean encrypted) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.childCount = childCount;
        this.isDirectory = true;
        this.encrypted = encrypted;
        this.documentId = documentId;
    }


}
