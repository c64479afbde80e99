// Stand-in for the Zopim chat SDK: the log of the chat going on, shown as a plain "Chat" text.
package com.zopim.android.sdk.chatlog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatLogFragment extends Fragment {

    /** The chat shown; the host may end it through this field. */
    private Chat chat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = ZopimChat.resume(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("Chat");
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
