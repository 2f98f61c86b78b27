package com.fenrevik.unrarunzip.extractfile.model;

/**
 * Pairs an extension string with an integer count.
 */
public class NamedCount {
    public String extension;
    public int count;

    public NamedCount(String extension,int count)
    {
        this.extension = extension;
        this.count = count;
    }

}
