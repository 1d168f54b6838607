// Stand-in for Umeng's feedback SDK: told on the main thread which user replies a sync sent and
// which developer replies it received.
package com.umeng.fb;

import java.util.List;

import com.umeng.fb.model.Reply;

public interface SyncListener {

    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}
