/*
 * Hosts a Zopim live chat session for the signed-in user, choosing at start-up between reopening
 * an ongoing chat log and starting a new pre-chat form tagged with order context from the
 * launching intent. onCreate configures the header's end-chat button, initialises Zopim and sends
 * the stored name, email and phone, then picks a fragment for the shared container. The `chat`
 * field is filled only through the onChatLoaded callback, so ending a chat before that happens
 * falls back to reading the fragment's own chat object by reflection. Ending always removes the
 * current fragment and finishes the activity.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ChatListener;
import com.zopim.android.sdk.prechat.ZopimChatFragment;
import com.zopim.android.sdk.widget.ChatWidgetService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_live_chat)
public class LiveChatActivity extends BaseActivity implements ChatListener {

    private static final String TAG = LiveChatActivity.class.getSimpleName();

    @Inject private PreferencesStorage preferencesStorage;

    private String currentCountry;
    private String currentCity;
    /**
     * -1 means no order id was passed; it turns into the "Unknown" order tag.
     */
    private long lastOrderId = -1;
    private String userAddress;

    /**
     * Whichever Zopim fragment was placed last; both the end-chat handler and finishChat act on
     * it.
     */
    private Fragment chatFragment;

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    /**
     * Set only by onChatLoaded. The local `chat` declared later in onCreate does not touch this
     * field.
     */
    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header runs in single-title mode and shows the live chat title; its text button
        // becomes the end-chat control.
        headerWidget.initialize(this, preferencesStorage, "single_mode",
                true, new ArrayList<>(Arrays.asList(
                        getResources().getString(R.string.title_live_chat))), null, null);

        headerWidget.setTextButtonText(getString(R.string.live_chat_end_chat));

        headerWidget.setTextButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Zopim has delivered a Chat through onChatLoaded, the field is still null,
                // so the handler reaches into the fragment instead.
                if (chat != null) {
                    chat.endChat();
                } else {
                    Log.i(TAG, "Using reflection to end chat");
                    tryToCloseChatViaReflection();
                }
                // The fragment is removed before onChatEnded calls finish(), so the chat view is
                // gone even if the activity lingers.
                finishChat();
                onChatEnded();
            }
        });


        ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY").build();

        // Name, email and phone come from stored preferences and are attached to the visitor
        // before any chat fragment is created.
        VisitorInfo visitorInfo = new VisitorInfo.Builder()
                .name(preferencesStorage.getName())
                .email(preferencesStorage.getEmailID())
                .phoneNumber(preferencesStorage.getPhoneNumber())
                .build();
        ZopimChat.setVisitorInfo(visitorInfo);

        // stopService returns true only when the floating chat widget service was running, which
        // means a chat is already in progress and its log should be shown here instead.
        boolean widgetWasActive = stopService(new Intent(this,
                ChatWidgetService.class));
        if (widgetWasActive) {
            resumeChat();
        } else {
            // need to initialize chat
            if (getIntent() != null) {
                final String action = getIntent().getAction();
                // A launch with this action always reopens the chat log without checking whether
                // the chat has ended, and skips the tag setup below.
                if ("zopim.action.RESUME_CHAT".equals(action)) {
                    resumeChat();
                    return;
                }
            }

            // Asks Zopim for the current chat only to check whether it has ended; this local
            // shadows the field.
            Chat chat = ZopimChat.resume(this);

            final boolean isEnded = chat.hasEnded();

            if (!isEnded) {
                resumeChat();
            } else {
                // Every extra is optional. A missing string stays null and a missing order id
                // stays -1, and both later read as "Unknown".
                if (getIntent() != null && getIntent().getExtras() != null) {
                    Bundle extras = getIntent().getExtras();
                    currentCountry = extras.getString("country");
                    currentCity = extras.getString("city");
                    lastOrderId = extras.getLong("order_id", -1);
                    userAddress = extras.getString("address");
                }

                // Tags are built as "Label: value". For example, country "France" and no city give
                // "Country: France" and "City: Unknown".
                final String countryTag = String.format("Country: %s", currentCountry != null ? currentCountry : "Unknown");
                final String cityTag = String.format("City: %s", currentCity != null ? currentCity : "Unknown");
                final String idTag;
                if (lastOrderId == -1) {
                    idTag = "Last order ID: Unknown";
                } else {
                    // Locale.US keeps the digits ASCII; order 42 gives "Last order ID: 42".
                    idTag = String.format(Locale.US, "Last order ID: %d", lastOrderId);
                }
                final String userAddressTag = String.format("Address: %s", userAddress != null ? userAddress : "Unknown");

                // All four tags are attached to the new session so agents see the rider's country,
                // city, last order and address.
                final ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
                        .tags(countryTag, cityTag, idTag, userAddressTag);

                chatFragment = ZopimChatFragment.newInstance(config);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // The fragment is tagged with its class name. replace() clears whatever the
                // container held, such as a previous chat log.
                fragmentTransaction.replace(R.id.chat_fragment_container,
                        chatFragment, ZopimChatFragment.class.getName());
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Reads the private field named "chat" from the current fragment and ends that chat. Any
     * failure is only logged, and the caller still removes the fragment and finishes.
     */
    private void tryToCloseChatViaReflection() {
        try {
            Field f = chatFragment.getClass().getDeclaredField("chat");
            f.setAccessible(true);
            Object fieldObject = f.get(chatFragment);
            // The instanceof check also rejects null, so endChat is never called on a missing
            // object.
            if (fieldObject instanceof Chat) {
                Chat zopimChat = (Chat) fieldObject;
                zopimChat.endChat();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error during trying to end chat using reflection", t);
        }
    }

    /**
     * Puts a chat-log fragment into the container unless one tagged with its class name already
     * exists, which prevents stacking duplicates when resume paths repeat.
     */
    private void resumeChat() {
        // resume chat log to the ongoing chat fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager
                .findFragmentByTag(ZopimChatLogFragment.class.getName()) == null) {
            chatFragment = new ZopimChatLogFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.chat_fragment_container,
                    chatFragment, ZopimChatLogFragment.class.getName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Detaches the current chat fragment from the container. It depends on chatFragment having
     * been set by onCreate or resumeChat.
     */
    private void finishChat() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.remove(chatFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onChatInitialized() {

    }

    /**
     * Zopim hands over the live Chat here; the end-chat button prefers it over the reflection
     * path.
     */
    @Override
    public void onChatLoaded(Chat chat) {
        this.chat = chat;
    }

    /**
     * Both Zopim and the header button route here, so every way of ending the chat closes the
     * activity.
     */
    @Override
    public void onChatEnded() {
        finish();
    }

}
