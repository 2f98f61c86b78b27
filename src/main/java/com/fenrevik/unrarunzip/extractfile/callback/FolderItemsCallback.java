package com.fenrevik.unrarunzip.extractfile.callback;

public class FolderItemsCallback extends ArchiveItemsCallback {
}
