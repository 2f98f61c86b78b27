package com.fenrevik.unrarunzip.extractfile.callback;

public class ListCallback extends FileListCallback {
}
