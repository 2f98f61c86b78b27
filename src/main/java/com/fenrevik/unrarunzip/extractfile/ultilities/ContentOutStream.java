/*
 * Adapts UriRandomAccess to 7-Zip's IOutStream with a position of its own. write stores the whole
 * array at that position and moves it forward by the array length. seek resolves each origin
 * through the access object, and setSize passes the length on to setLength. The methods that
 * change state are synchronized.
 */
package com.fenrevik.unrarunzip.extractfile.ultilities;

import net.sf.sevenzipjbinding.IOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

import java.io.IOException;

/**
 * A seekable 7-Zip output stream over a Uri. Every write goes straight to the document.
 */
public class ContentOutStream implements IOutStream {
    private final UriRandomAccess access;
    private long position;

    public ContentOutStream(UriRandomAccess access) {
        this.access = access;
    }

    @Override
    public synchronized int write(byte[] data) throws SevenZipException {
        try {
            access.write(data, position);
            // UriRandomAccess.write loops until the buffer is drained, so the full length is
            // counted; for example, 10 bytes written at 0 leave the position at 10.
            position += data.length;
            return data.length;
        } catch (IOException e) {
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
    public synchronized void setSize(long size) throws SevenZipException {
        try {
            // The position is not changed here, so the next write still uses it.
            access.setLength(size);
        } catch (IOException e) {
            throw new SevenZipException(e);
        }
    }

    /** Nothing is buffered, so there is nothing left to write. */
    public void finish() throws IOException {
    }
}
