// Stand-in for Qiniu's Android SDK: the outcome of an upload. statusCode is the HTTP status of
// the storage's reply, or -1 when no reply came; error is null only when nothing went wrong.
package com.qiniu.android.http;

public class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
