package com.fenrevik.unrarunzip.extractfile.model;

/**
 * A header row of the Recent tab: the day's name and how many archives fall on it.
 */
public class NamedCount {
    public String name;
    public int count;

    public NamedCount(String name,int count)
    {
        this.name = name;
        this.count = count;
    }

}
