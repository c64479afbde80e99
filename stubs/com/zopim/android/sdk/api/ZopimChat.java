// Stand-in for the Zopim chat SDK: keeps the account key, the visitor and the current chat
// session of this process. No chat server is reached.
package com.zopim.android.sdk.api;

import android.support.v4.app.FragmentActivity;

import com.zopim.android.sdk.model.VisitorInfo;

public final class ZopimChat {

    private static String accountKey;
    private static VisitorInfo visitorInfo;
    private static Chat current;

    private ZopimChat() {
    }

    public static DefaultConfig init(String accountKey) {
        return new DefaultConfig(accountKey);
    }

    public static synchronized void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** The chat going on, or an ended one when there is none. */
    public static synchronized Chat resume(FragmentActivity activity) {
        return current != null ? current : new Chat(true);
    }

    /** Starts a new chat session (used by the chat fragment). */
    public static synchronized Chat start(SessionConfig config) {
        if (current == null || current.hasEnded()) {
            current = new Chat(false);
        }
        return current;
    }

    public static final class DefaultConfig {
        private final String key;

        private DefaultConfig(String key) {
            this.key = key;
        }

        public void build() {
            synchronized (ZopimChat.class) {
                accountKey = key;
            }
        }
    }

    public static final class SessionConfig {
        private String[] tags = new String[0];

        public SessionConfig tags(String... tags) {
            this.tags = tags;
            return this;
        }
    }
}
