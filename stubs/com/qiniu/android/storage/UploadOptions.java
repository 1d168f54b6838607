// Stand-in for Qiniu's Android SDK upload options: this stand-in has none.
package com.qiniu.android.storage;

public class UploadOptions {
}
