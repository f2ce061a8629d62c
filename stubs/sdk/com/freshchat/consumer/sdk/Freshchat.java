// Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which the Maven registry does not
// serve. It holds only what the app's code uses of it and keeps its state in memory: no support
// service is reached, and the unread count is that of a user with no conversations.
package com.freshchat.consumer.sdk;

import android.content.Context;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {
    private static Freshchat instance;

    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void identifyUser(String externalId, String restoreId) {
        user.externalId = externalId;
        user.restoreId = restoreId;
    }

    public void setPushRegistrationToken(String token) {
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0);
    }

    public void getUnreadCountAsync(UnreadCountCallback callback, List<String> tags) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0);
    }

    public static void resetUser(Context context) {
        if (instance != null) {
            instance.user = new FreshchatUser();
            instance.userProperties.clear();
        }
    }

    public static void showConversations(Context context) {
    }

    public static void showConversations(Context context, ConversationOptions options) {
    }

    /** Freshchat marks its own pushes with source "freshchat_user" in their data. */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat_user".equals(message.getData().get("source"));
    }

    /** The stand-in has no conversation to add the message to and shows no notification. */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
    }
}
