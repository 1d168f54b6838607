// Stand-in for Qiniu's Android SDK upload manager. It uploads to the stand-in storage
// (stubserver.StubServer), not to Qiniu: one HTTPS POST of the bytes to
// UPLOAD_URL?key=<key>&token=<token>. The JVM's https.proxyHost/https.proxyPort decide which
// machine answers.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    public static final String UPLOAD_URL = "https://up.qiniu.example/upload";

    /**
     * Uploads on a background thread and calls handler.complete on the main thread. A null token
     * is sent as none, which the storage refuses.
     */
    public void put(final byte[] data, final String key, final String token,
            final UpCompletionHandler handler, UploadOptions options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl(key, token))
                            .openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/octet-stream");
                        // No streaming mode: with it, a 401 answer would come without its body.
                        OutputStream out = conn.getOutputStream();
                        out.write(data);
                        out.close();
                        int status = conn.getResponseCode();
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
                        try {
                            json = new JSONObject(body);
                        } catch (JSONException e) {
                            json = null;
                        }
                        String error = null;
                        if (status != 200) {
                            error = json != null ? json.optString("error", body) : body;
                        }
                        info = new ResponseInfo(status, error);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    info = new ResponseInfo(-1, e.getMessage() != null ? e.getMessage() : e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject response = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, result, response);
                    }
                });
            }
        }.start();
    }

    private static String uploadUrl(String key, String token) throws IOException {
        StringBuilder url = new StringBuilder(UPLOAD_URL);
        char sep = '?';
        if (key != null) {
            url.append(sep).append("key=").append(URLEncoder.encode(key, "UTF-8"));
            sep = '&';
        }
        if (token != null) {
            url.append(sep).append("token=").append(URLEncoder.encode(token, "UTF-8"));
        }
        return url.toString();
    }
}
