// Stand-in for the Zopim chat SDK: the chat screen. It starts a chat session, shows a plain
// "Chat" text and tells a host activity that is a ChatListener about the chat.
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatFragment extends Fragment {

    private ZopimChat.SessionConfig config;
    /** The chat shown; the host may end it through this field. */
    private Chat chat;

    public static ZopimChatFragment newInstance(ZopimChat.SessionConfig config) {
        ZopimChatFragment fragment = new ZopimChatFragment();
        fragment.config = config;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = ZopimChat.start(config);
        if (getActivity() instanceof ChatListener) {
            ((ChatListener) getActivity()).onChatInitialized();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("Chat");
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ChatListener) {
            ((ChatListener) getActivity()).onChatLoaded(chat);
        }
    }
}
