// Stand-in for Umeng's feedback SDK entry point: hands out this agent's conversation with the
// developer (see Conversation).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private Conversation conversation;

    // Nothing is stored on the device, so the context is not needed.
    public FeedbackAgent(Context context) {
    }

    public synchronized Conversation getDefaultConversation() {
        if (conversation == null) {
            conversation = new Conversation();
        }
        return conversation;
    }
}
