package com.fenrevik.unrarunzip.extractfile.callback;

public class StubListCallback extends FileListCallback {
}
