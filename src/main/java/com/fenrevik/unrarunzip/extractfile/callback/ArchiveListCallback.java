package com.fenrevik.unrarunzip.extractfile.callback;

public class ArchiveListCallback extends FolderItemsCallback {
}
