package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

import java.util.List;

/**
 * Receives the entries of a tapped archive along with the archive itself.
 */
public interface ArchiveOpenListener {
    void onArchiveOpened(List<FileItem> entries, FileItem archive);
}
