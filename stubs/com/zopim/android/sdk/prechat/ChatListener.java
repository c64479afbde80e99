// Stand-in for the Zopim chat SDK: told about the chat by the chat fragment (the host activity
// implements it).
package com.zopim.android.sdk.prechat;

import com.zopim.android.sdk.api.Chat;

public interface ChatListener {
    void onChatInitialized();

    void onChatLoaded(Chat chat);

    void onChatEnded();
}
