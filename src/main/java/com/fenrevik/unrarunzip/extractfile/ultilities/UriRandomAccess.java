package com.fenrevik.unrarunzip.extractfile.ultilities;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import net.sf.sevenzipjbinding.ISeekableStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Random access to a content:// or file:// Uri through the content resolver. Each operation opens
 * and closes its own descriptor, so nothing stays open when callers drop the object. Writing opens
 * with "rw", which never truncates: one Uri may be read and written at once.
 */
public class UriRandomAccess {
    private final Uri uri;
    private final Context context;

    public UriRandomAccess(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    private ParcelFileDescriptor open(String mode) throws IOException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, mode);
        if (descriptor == null) {
            throw new IOException("Cannot open " + uri);
        }
        return descriptor;
    }

    /** Reads into data from position; answers the count read, or -1 at the end. */
    public int read(byte[] data, long position) throws IOException {
        try (ParcelFileDescriptor descriptor = open("r");
             FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            int total = 0;
            while (buffer.hasRemaining()) {
                int count = in.getChannel().read(buffer, position + total);
                if (count < 0) {
                    return total == 0 ? -1 : total;
                }
                total += count;
            }
            return total;
        }
    }

    public void write(byte[] data, long position) throws IOException {
        try (ParcelFileDescriptor descriptor = open("rw");
             FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            while (buffer.hasRemaining()) {
                out.getChannel().write(buffer, position + buffer.position());
            }
        }
    }

    public long length() throws IOException {
        try (ParcelFileDescriptor descriptor = open("r");
             FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            return in.getChannel().size();
        }
    }

    public void setLength(long length) throws IOException {
        try (ParcelFileDescriptor descriptor = open("rw");
             FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            out.getChannel().truncate(length);
        }
    }

    /** The position a 7-Zip seek from current leads to. */
    public long seek(long current, long offset, int origin) throws IOException {
        switch (origin) {
            case ISeekableStream.SEEK_SET:
                return offset;
            case ISeekableStream.SEEK_CUR:
                return current + offset;
            case ISeekableStream.SEEK_END:
                return length() + offset;
            default:
                throw new IOException("Seek: unknown origin " + origin);
        }
    }
}
