package com.fenrevik.unrarunzip.extractfile.listeners;

/**
 * No-argument signal that some operation has finished.
 */
public interface CompletionCallback {
    void onComplete();
}
