package com.fenrevik.unrarunzip.extractfile.callback;

public class SearchListCallback extends ArchiveItemsCallback {
}
