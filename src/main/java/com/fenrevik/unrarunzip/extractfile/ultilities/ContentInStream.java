/*
 * Adapts UriRandomAccess to 7-Zip's IInStream by keeping its own read position. read fetches bytes
 * at that position and moves it forward by the count, and seek asks the access object for the new
 * position. Both methods are synchronized, so concurrent calls see a consistent position.
 */
package com.fenrevik.unrarunzip.extractfile.ultilities;

import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZipException;

import java.io.IOException;

/**
 * A 7-Zip input stream over a Uri; read answers 0 at the end, as 7-Zip expects.
 */
public class ContentInStream implements IInStream {
    private final UriRandomAccess access;
    private long position;

    public ContentInStream(UriRandomAccess access) {
        this.access = access;
    }

    @Override
    public synchronized int read(byte[] data) throws SevenZipException {
        try {
            int count = access.read(data, position);
            if (count <= 0) {
                return 0;
            }
            position += count;
            return count;
        } catch (IOException e) {
            // I/O errors are wrapped because the 7-Zip interface declares only SevenZipException.
            throw new SevenZipException(e);
        }
    }

    @Override
    public synchronized long seek(long offset, int origin) throws SevenZipException {
        try {
            position = access.seek(position, offset, origin);
            return position;
        } catch (IOException e) {
            throw new SevenZipException(e);
        }
    }

    @Override
    public void close() {
    }
}
