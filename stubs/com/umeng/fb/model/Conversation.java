// Stand-in for Umeng's feedback SDK conversation: user replies are queued until the next sync,
// which hands them back as sent. No developer ever answers, so no developer reply arrives.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.umeng.fb.SyncListener;

public class Conversation {

    private List<Reply> unsent = new ArrayList<Reply>();

    public synchronized void addUserReply(String content) {
        unsent.add(new Reply(content, "user_reply", System.currentTimeMillis()));
    }

    /**
     * Takes the replies added since the last sync and reports them to the listener on the main
     * thread, followed by an empty list of developer replies.
     */
    public void sync(final SyncListener listener) {
        final List<Reply> sent;
        synchronized (this) {
            sent = unsent;
            unsent = new ArrayList<Reply>();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(new ArrayList<Reply>());
                }
            }
        });
    }
}
