// Stand-in for the Freshchat Android SDK (com.freshchat.consumer.sdk), which no registry here
// serves. It holds only what the app's code calls, keeps the user on the device and talks to no
// server: there is no conversation screen, and the unread count is that of the pushes handed in.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {
    private static Freshchat instance;

    private final Context context;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushRegistrationToken;
    private int unreadCount;

    private Freshchat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context);
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public Freshchat setUser(FreshchatUser user) throws com.freshchat.consumer.sdk.exception.MethodNotAllowedException {
        this.user = user;
        return this;
    }

    public void setUserProperties(Map<String, String> properties) throws com.freshchat.consumer.sdk.exception.MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void identifyUser(String externalId, String restoreId) {
        user.externalId = externalId;
        user.restoreId = restoreId;
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
        freshchat.userProperties.clear();
        freshchat.unreadCount = 0;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, unreadCount);
    }

    public void getUnreadCountAsync(UnreadCountCallback callback, List<String> tags) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, unreadCount);
    }

    public static void showConversations(Context context) {
        getInstance(context).unreadCount = 0;
    }

    public static void showConversations(Context context, ConversationOptions options) {
        getInstance(context).unreadCount = 0;
    }

    /** Freshchat marks its own pushes with source "freshchat_user" in the data. */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat_user".equals(message.getData().get("source"));
    }

    /** A support reply arrived: the unread count goes up and MessageCountChanged is broadcast. */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        getInstance(context).unreadCount++;
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(new Intent("com.freshchat.consumer.sdk.MessageCountChanged"));
    }
}
