package com.fenrevik.unrarunzip.extractfile.callback;

public class FileListCallback extends StubListCallbackC {
}
