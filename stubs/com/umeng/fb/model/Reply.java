// Stand-in for Umeng's feedback SDK: one message of a conversation. type is "user_reply" for
// the user's messages ("dev_reply" would be the developer's).
package com.umeng.fb.model;

public class Reply {

    public long created_at;
    public String content;
    public String type;

    public Reply(String content, String type, long createdAt) {
        this.content = content;
        this.type = type;
        this.created_at = createdAt;
    }
}
