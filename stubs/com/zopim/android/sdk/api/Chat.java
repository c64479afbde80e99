// Stand-in for the Zopim chat SDK: one chat session with support. No chat server is reached.
package com.zopim.android.sdk.api;

public class Chat {

    private boolean ended;

    Chat(boolean ended) {
        this.ended = ended;
    }

    public synchronized void endChat() {
        ended = true;
    }

    public synchronized boolean hasEnded() {
        return ended;
    }
}
