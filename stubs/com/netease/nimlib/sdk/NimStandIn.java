// Stand-in internals of the IM SDK (no vendor counterpart): the in-memory IM state and services, and seeding calls for runs and tests.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NimStandIn {
    private static String account;
    private static int kickedClientType;
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> teams = new HashMap<>();
    private static final List<String> friends = new ArrayList<>();
    private static final Map<String, Boolean> notifyFlags = new HashMap<>();
    private static final Map<String, List<IMMessage>> sessions = new LinkedHashMap<>();
    private static MsgAttachmentParser parser;
    private static final List<Observer<MuteListChangedNotify>> muteObservers = new ArrayList<>();
    private static final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private static final Services SERVICES = new Services();

    private NimStandIn() {
    }

    /** Forgets accounts, friends, flags, messages and all observers (registrations of parser and view holders stay). */
    public static void reset() {
        account = null;
        kickedClientType = 0;
        users.clear();
        teams.clear();
        friends.clear();
        notifyFlags.clear();
        sessions.clear();
        muteObservers.clear();
        notificationObservers.clear();
        receiveObservers.clear();
        statusObservers.clear();
        NimUIKit.getContactChangedObservable().clear();
        NimUIKit.getUserInfoObservable().clear();
    }

    /** Names a team; its session is listed once a message is put into it. */
    public static void putTeam(String teamId, String name) {
        teams.put(teamId, name);
    }

    /** The team of that id, or null. */
    public static com.netease.nimlib.sdk.team.model.Team getTeam(String teamId) {
        final String name = teams.get(teamId);
        return name == null ? null : new com.netease.nimlib.sdk.team.model.Team() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    /** The logged-in account, or null. */
    public static String getAccount() {
        return account;
    }

    /** Logs the account in (null logs out) without a callback. */
    public static void setAccount(String account) {
        NimStandIn.account = account;
    }

    /** Kicks the logged-in account out from a client of that kind (a ClientType): logs it out and tells the online-status observers. */
    public static void kickOut(int clientType) {
        kickedClientType = clientType;
        account = null;
        for (Observer<StatusCode> o : new ArrayList<>(statusObservers)) {
            o.onEvent(StatusCode.KICKOUT);
        }
    }

    /** Adds or replaces an account's user info and tells the UIKit user-info observers. */
    public static void putUserInfo(String account, String name, String avatar, String signature, String extensionJson) {
        User user = new User(account);
        user.name = name;
        user.avatar = avatar;
        user.signature = signature;
        user.extension = extensionJson;
        users.put(account, user);
        NimUIKit.getUserInfoObservable().notifyUserInfoChanged(Collections.singletonList(account));
    }

    /** Makes the account a friend of the logged-in user and tells the UIKit contact observers. */
    public static void addFriend(String account) {
        if (!friends.contains(account)) {
            friends.add(account);
        }
        NimUIKit.getContactChangedObservable().notifyAddedOrUpdatedFriends(Collections.singletonList(account));
    }

    /**
     * Puts a message into a session as if it arrived from the server, and tells the receive observers.
     * attachmentJson (may be null) goes through the registered MsgAttachmentParser.
     */
    public static IMMessage putMessage(String sessionId, SessionTypeEnum type, String fromAccount, String text, String attachmentJson) {
        MsgAttachment attachment = attachmentJson != null && parser != null ? parser.parse(attachmentJson) : null;
        IMMessage message = newMessage(sessionId, type, fromAccount, text, attachment);
        store(message);
        final List<IMMessage> list = Collections.singletonList(message);
        for (Observer<List<IMMessage>> o : new ArrayList<>(receiveObservers)) {
            o.onEvent(list);
        }
        return message;
    }

    /** Sends a custom notification to its observers. */
    public static void fireCustomNotification(String sessionId, SessionTypeEnum type, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(type);
        notification.setContent(content);
        for (Observer<CustomNotification> o : new ArrayList<>(notificationObservers)) {
            o.onEvent(notification);
        }
    }

    /** The messages of a session, oldest first (a copy). */
    public static List<IMMessage> getMessages(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = sessions.get(key(sessionId, type));
        return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
    }

    /** The ids of the sessions of a type that hold messages. */
    public static List<String> getSessionIds(SessionTypeEnum type) {
        List<String> ids = new ArrayList<>();
        for (List<IMMessage> list : sessions.values()) {
            IMMessage first = list.get(0);
            if (first.getSessionType() == type) {
                ids.add(first.getSessionId());
            }
        }
        return ids;
    }

    /** A new message, not yet stored (MessageBuilder uses it). */
    public static IMMessage newMessage(String sessionId, SessionTypeEnum type, String fromAccount, String content, MsgAttachment attachment) {
        Msg m = new Msg();
        m.sessionId = sessionId;
        m.sessionType = type;
        m.fromAccount = fromAccount;
        m.content = content;
        m.attachment = attachment;
        return m;
    }

    /** Runs r on the main thread, later. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> service) {
        // Only the seven interfaces Services implements resolve; any other service class throws
        // here, unlike the SDK, which serves each of its service interfaces.
        if (!service.isInstance(SERVICES)) {
            throw new IllegalArgumentException("no in-memory service " + service.getName());
        }
        return (T) SERVICES;
    }

    private static void store(IMMessage message) {
        String k = key(message.getSessionId(), message.getSessionType());
        List<IMMessage> list = sessions.get(k);
        if (list == null) {
            list = new ArrayList<>();
            sessions.put(k, list);
        }
        list.add(message);
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    private static <T> void observe(List<T> list, T observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Every service interface, answered from the state above. */
    private static final class Services implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, FriendService,
            FriendServiceObserve, UserService {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            // Any non-empty account and token succeed, with no server check, unlike the SDK login,
            // which is verified by the server.
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return new Future<>(302, null, null);
            }
            return new Future<>(200, info, new Runnable() {
                @Override
                public void run() {
                    account = info.getAccount();
                }
            });
        }

        @Override
        public void logout() {
            account = null;
        }

        @Override
        public int getKickedClientType() {
            return kickedClientType;
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            // Stores the message at once and reports success even if the future is later aborted;
            // the SDK sends it to the server instead.
            store(message);
            return new Future<>(200, null, null);
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser p) {
            parser = p;
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            observe(notificationObservers, observer, register);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(receiveObservers, observer, register);
        }

        @Override
        public InvocationFuture<Void> setMessageNotify(String acc, boolean notify) {
            notifyFlags.put(acc, notify);
            MuteListChangedNotify event = new MuteListChangedNotify(acc, !notify);
            for (Observer<MuteListChangedNotify> o : new ArrayList<>(muteObservers)) {
                o.onEvent(event);
            }
            return new Future<>(200, null, null);
        }

        @Override
        public boolean isNeedMessageNotify(String acc) {
            Boolean flag = notifyFlags.get(acc);
            return flag == null || flag;
        }

        @Override
        public List<String> getFriendAccounts() {
            return new ArrayList<>(friends);
        }

        @Override
        public void observeMuteListChangedNotify(Observer<MuteListChangedNotify> observer, boolean register) {
            observe(muteObservers, observer, register);
        }

        @Override
        public NimUserInfo getUserInfo(String acc) {
            return users.get(acc);
        }

        @Override
        public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
            if (account == null) {
                return new Future<>(302, null, null);
            }
            User user = users.get(account);
            if (user == null) {
                user = new User(account);
                users.put(account, user);
            }
            // Only the AVATAR field is applied and every other field in the map is ignored, unlike
            // the SDK, which updates each field given.
            if (fields.containsKey(UserInfoFieldEnum.AVATAR)) {
                Object avatar = fields.get(UserInfoFieldEnum.AVATAR);
                user.avatar = avatar == null ? null : String.valueOf(avatar);
            }
            NimUIKit.getUserInfoObservable().notifyUserInfoChanged(Collections.singletonList(account));
            return new Future<>(200, null, null);
        }
    }

    /** A call's answer, delivered on the main thread unless aborted; effect runs on successful delivery. */
    private static final class Future<T> implements AbortableFuture<T> {
        private final int code;
        private final T result;
        private final Runnable effect;
        private RequestCallback<T> callback;
        private boolean aborted;

        Future(int code, T result, Runnable effect) {
            this.code = code;
            this.result = result;
            this.effect = effect;
            post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public boolean abort() {
            // Only stops the callback and effect from running; work the call already did, such as
            // a stored message, stays.
            aborted = true;
            return true;
        }

        private void deliver() {
            if (aborted) {
                return;
            }
            if (code == 200) {
                if (effect != null) {
                    effect.run();
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else if (callback != null) {
                callback.onFailed(code);
            }
        }
    }

    private static final class Msg implements IMMessage {
        /**
         * Set when the object is built, not by any server as with SDK messages.
         */
        final long time = System.currentTimeMillis();
        String sessionId;
        SessionTypeEnum sessionType;
        String fromAccount;
        String content;
        MsgAttachment attachment;

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return fromAccount != null && fromAccount.equals(account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }
    }

    private static final class User implements NimUserInfo {
        final String account;
        String name;
        String avatar;
        String signature;
        String extension;

        User(String account) {
            this.account = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getSignature() {
            return signature;
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }
}
