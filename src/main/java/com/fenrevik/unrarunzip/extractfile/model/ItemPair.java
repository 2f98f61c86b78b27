/*
 * Holds a header's name and count together with one file entry, both public and mutable.
 */
package com.fenrevik.unrarunzip.extractfile.model;

public class ItemPair {

    public NamedCount first;
    public FileItem second;

    public ItemPair( NamedCount first,  FileItem second)
    {
        this.first = first;
        this.second = second;
    }
}
