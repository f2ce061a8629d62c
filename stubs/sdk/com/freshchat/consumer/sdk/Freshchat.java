// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which the Maven registry does not
// serve. It holds only what the app's code uses of it and keeps its state in memory, in the
// process: the user the app identifies, the support service's conversations by restore id (the
// service gives the user a restore id with the first message the user sends), the conversation
// the app opens (shown by ConversationActivity, where the user writes) and the support team's
// messages that reach the app as Freshchat pushes. No support service is reached and nothing
// answers by itself: the unread count is that of the team's messages the user has not seen.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Freshchat {
    /** The broadcast the SDK sends when the count of unread support messages changes. */
    public static final String MESSAGE_COUNT_CHANGED = "com.freshchat.consumer.sdk.MessageCountChanged";

    private static Freshchat instance;

    private final Context context;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushToken;

    /** The support service's conversations by the restore id of their user. */
    private final Map<String, List<Message>> conversations = new HashMap<>();

    /** The tags and title of the conversation last opened; null tags for all of the user's. */
    private List<String> openedTags;
    private String openedTitle;

    private Freshchat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context);
        }
        return instance;
    }

    /**
     * The config is only stored, and no member here reads it.
     */
    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    /**
     * The properties are merged into the map and never read or sent anywhere.
     */
    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    /** The app's user; a known restore id brings back that user's conversation. */
    public synchronized void identifyUser(String externalId, String restoreId) {
        user.externalId = externalId;
        user.restoreId = restoreId;
    }

    /**
     * The token is only stored, and no push registration takes place.
     */
    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    /**
     * The callback runs at once, on the caller's thread, before this method returns; the SDK
     * delivers the count later.
     */
    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, unread(null));
    }

    public void getUnreadCountAsync(UnreadCountCallback callback, List<String> tags) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, unread(tags));
    }

    /**
     * Only the user and the properties are replaced. The conversations and the opened tags stay,
     * so identifying again with the old restore id brings the old messages back, whereas the SDK's
     * reset also clears the user's local conversations. Before any getInstance call, this does
     * nothing.
     */
    public static void resetUser(Context context) {
        if (instance != null) {
            synchronized (instance) {
                instance.user = new FreshchatUser();
                instance.userProperties.clear();
            }
        }
    }

    public static void showConversations(Context context) {
        getInstance(context).open(null, null);
    }

    public static void showConversations(Context context, ConversationOptions options) {
        getInstance(context).open(options.getTags(), options.getFilteredViewTitle());
    }

    /** Freshchat marks its own pushes with source "freshchat_user" in their data. */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat_user".equals(message.getData().get("source"));
    }

    /**
     * A support team's message, pushed with its text under "message" and its conversation's tag
     * under "tag", is added unread to the user's conversation.
     */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            List<Message> conversation = freshchat.conversation();
            if (conversation == null) {
                return;
            }
            conversation.add(new Message(false, message.getData().get("tag"), message.getData().get("message")));
        }
        freshchat.countChanged();
    }

    /** The conversation the app opened last: its tags, or null for all of the user's. */
    public List<String> getOpenedTags() {
        return openedTags;
    }

    public String getOpenedTitle() {
        return openedTitle;
    }

    /** The messages of the user's conversation under the opened tags, oldest first. */
    public synchronized List<Message> getMessages() {
        List<Message> shown = new ArrayList<>();
        List<Message> conversation = conversation();
        if (conversation != null) {
            for (Message message : conversation) {
                if (openedTags == null || openedTags.contains(message.tag)) {
                    shown.add(message);
                }
            }
        }
        return shown;
    }

    /**
     * A message the user sends in the opened conversation; the first one makes the user known to
     * the service, which gives the user a restore id.
     */
    public synchronized void sendMessage(String text) {
        if (user.restoreId == null) {
            user.restoreId = UUID.randomUUID().toString();
        }
        List<Message> conversation = conversations.get(user.restoreId);
        if (conversation == null) {
            conversation = new ArrayList<>();
            conversations.put(user.restoreId, conversation);
        }
        conversation.add(new Message(true, openedTags == null ? null : openedTags.get(0), text));
    }

    /** Marks the team's messages shown in the opened conversation read. */
    void markRead() {
        synchronized (this) {
            for (Message message : getMessages()) {
                message.read = true;
            }
        }
        countChanged();
    }

    private void open(List<String> tags, String title) {
        synchronized (this) {
            openedTags = tags;
            openedTitle = title;
        }
        context.startActivity(new Intent(context, ConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private List<Message> conversation() {
        return user.restoreId == null ? null : conversations.get(user.restoreId);
    }

    private synchronized int unread(List<String> tags) {
        int count = 0;
        List<Message> conversation = conversation();
        if (conversation != null) {
            for (Message message : conversation) {
                if (!message.fromUser && !message.read && (tags == null || tags.contains(message.tag))) {
                    count++;
                }
            }
        }
        return count;
    }

    private void countChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MESSAGE_COUNT_CHANGED));
    }

    /** One message of a support conversation. */
    public static class Message {
        public final boolean fromUser;
        public final String tag;
        public final String text;
        boolean read;

        Message(boolean fromUser, String tag, String text) {
            this.fromUser = fromUser;
            this.tag = tag;
            this.text = text;
        }
    }
}
