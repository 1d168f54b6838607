// Stand-in for Qiniu's Android SDK: called on the main thread when an upload ends, with the
// storage's JSON answer (null when there was none or it was not JSON).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
