/*
 * Keeps the customer-service SDK's process-wide state in one instance and connects it to the IM
 * client's YsfService. init stores the app context and options, registers the attachment parser
 * and this object as observer, logs in and publishes the video module's services through
 * ServiceHelper, so it has to run before calls that reach the IM client or the video module.
 * Outgoing requests go out through sendCommand as JSON commands. Incoming ones reach onCommand,
 * which records the session id and closed flag and passes video and queue commands to VideoUIKit,
 * forms to the SessionListener and events to the host's factory. openService reads that session
 * state to decide whether to apply for a new session.
 */
package com.qiyukf.unicorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qiyukf.basemodule.ServiceHelper;
import com.qiyukf.basemodule.interfaces.UnicornService;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.UnicornGifImageLoader;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.model.InquiryForm;
import com.qiyukf.unicorn.protocol.attach.AttachmentParser;
import com.qiyukf.unicorn.protocol.attach.notify.EvaluationAttachment;
import com.qiyukf.unicorn.storage.UnicornPreferences;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.videomodule.manage.VideoUIKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer-service SDK's core: the app's options, the user and the service session, on top of
 * the IM client. What the service sends arrives here and goes on to the chat screen, the video
 * module and the host app's event factory.
 */
public class UnicornCore implements YsfService.Observer {

    /**
     * Created eagerly, so getInstance never returns null and every entry point shares this state.
     */
    private static final UnicornCore INSTANCE = new UnicornCore();

    private final EvaluationManager evaluationManager = new EvaluationManager();
    private Context context;
    private String appKey;
    /**
     * An empty default, so getOptions and onUrlClick have options to read even before init.
     */
    private YSFOptions options = new YSFOptions();
    private String sessionId;
    /**
     * Set by a session_closed command and cleared when openService applies again; while true, the
     * next openService sends apply.
     */
    private boolean sessionClosed;
    private String title;
    private ConsultSource source;
    private SessionListener sessionListener;

    /** The chat screen: told when the session's messages change and when the service asks for a form. */
    public interface SessionListener {
        void onMessagesChanged();

        void onInquiryForm(InquiryForm form);
    }

    public static UnicornCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held by this long-lived instance.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.options = options == null ? new YSFOptions() : options;
        // A session from an earlier init is forgotten, so the next openService applies for a new
        // one.
        sessionId = null;
        title = null;
        YsfService ims = ims();
        ims.registerAttachmentParser(new AttachmentParser());
        ims.observe(this);
        // Logs in with the app key and no user id or data.
        ims.login(appKey, null, null);
        UnicornService service = new UnicornServiceImpl();
        ServiceHelper.register(UnicornService.class, service);
        ServiceHelper.register(UnicornImageLoader.class, imageLoader);
        // Taken from the options after defaulting, so with no gif loader set the registered
        // service is null and getService returns null for it.
        ServiceHelper.register(UnicornGifImageLoader.class, this.options.gifImageLoader);
        // The video module gets the same service instance that ServiceHelper holds.
        VideoUIKit.getInstance().init(this.context, appKey, service);
    }

    /** A new user (or none, the anonymous visitor) ends the session of the one before. */
    public void setUserInfo(YSFUserInfo userInfo) {
        // Cleared before the login or logout, so the next openService applies for a session for
        // the new identity.
        sessionId = null;
        if (userInfo == null) {
            ims().logout();
        } else {
            ims().login(appKey, userInfo.userId, userInfo.data);
        }
    }

    /** Opens the chat screen, asking the service for a session when there is none open. */
    public void openService(Context from, String title, ConsultSource source) {
        this.title = title;
        this.source = source;
        // Applies only when no session id has arrived yet or the last session was closed; after a
        // session command with no session_closed, opening again just starts the screen.
        if (sessionId == null || sessionClosed) {
            sessionClosed = false;
            // A null source sends null title, url and group, and vipLevel 0.
            sendCommand("apply", "title", title, "sourceTitle", source == null ? null : source.sourceTitle,
                    "sourceUrl", source == null ? null : source.sourceUrl, "vipLevel", source == null ? 0 : source.vipLevel,
                    "groupId", source == null ? null : source.groupId);
        }
        // CLEAR_TOP with SINGLE_TOP brings an open chat screen to the front and hands it the
        // intent instead of stacking a second copy.
        Intent intent = new Intent(from, ServiceMessageActivity.class).putExtra(ServiceMessageActivity.EXTRA_TITLE, title)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs NEW_TASK.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /** Opens the chat screen again; false when it was never opened. */
    public boolean reopenService(Context from) {
        // title is only set by openService and reset by init, so null means the chat was not
        // opened since.
        if (title == null) {
            return false;
        }
        openService(from, title, source);
        return true;
    }

    /** Sends the service a command of the type, with the given keys and values. */
    public void sendCommand(String type, Object... keysAndValues) {
        JSONObject command = new JSONObject();
        try {
            command.put("type", type);
            // Arguments are read in pairs, key then value: sendCommand("x", "a", 1) builds
            // {"type":"x","a":1}. An odd count throws ArrayIndexOutOfBoundsException and a
            // non-String key ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // A null value leaves the key out, so openService with no source sends no
                // sourceTitle.
                command.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // put rejects values such as a NaN or infinite Double; that is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        ims().sendCommand(command.toString());
    }

    /** A link the user tapped: to the host app's listener, or else to the browser. */
    public void onUrlClick(Context from, String url) {
        OnMessageItemClickListener listener = options.onMessageItemClickListener;
        if (listener != null) {
            listener.onURLClicked(from, url);
        } else {
            from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onMessage(IMMessage message) {
        if (message.getAttachment() instanceof EvaluationAttachment) {
            // the evaluation window starts when the session's first evaluation message arrives
            String session = String.valueOf(((EvaluationAttachment) message.getAttachment()).getSessionId());
            if (UnicornPreferences.getEvaluationTime(session) == 0) {
                UnicornPreferences.saveEvaluationTime(session, System.currentTimeMillis());
            }
        }
        // Every received message, of any type, tells the chat screen to refresh; with no screen
        // registered nobody is told.
        if (sessionListener != null) {
            sessionListener.onMessagesChanged();
        }
    }

    @Override
    public void onCommand(String json) {
        JSONObject command;
        try {
            command = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object is ignored.
            return;
        }
        // A missing type reads as an empty string, falls to default and is ignored.
        switch (command.optString("type")) {
            case "session":
                // A missing sessionId is stored as an empty string, not null, so openService then
                // treats a session as existing.
                sessionId = command.optString("sessionId");
                break;
            case "session_closed":
                sessionClosed = true;
                // Closing is passed to the video module through the same parseReceiveCmd path that
                // video commands use.
                VideoUIKit.getInstance().parseReceiveCmd(6, "-1");
                break;
            case "queue":
                VideoUIKit.getInstance().parseReceiveCmd(15, command.optString("content"));
                break;
            case "video_cmd":
                // A missing code reads as 0 and a missing content as an empty string.
                VideoUIKit.getInstance().parseReceiveCmd(command.optInt("code"), command.optString("content"));
                break;
            case "video_invite":
                // The whole original JSON text is passed on, not a single field.
                VideoUIKit.getInstance().receiveInvitation(json);
                break;
            case "form":
                if (sessionListener != null) {
                    // A missing form object still gives an InquiryForm, with empty title and no
                    // items, because fromJson substitutes an empty object.
                    sessionListener.onInquiryForm(InquiryForm.fromJson(command.optJSONObject("form")));
                }
                break;
            case "sdk_event":
                SDKEvents events = options.sdkEvents;
                if (events != null && events.eventProcessFactory != null) {
                    // The factory is called with the event type, 0 when the command has none.
                    events.eventProcessFactory.eventOf(command.optInt("eventType"));
                }
                break;
            default:
                break;
        }
    }

    public Context getContext() {
        return context;
    }

    public YSFOptions getOptions() {
        return options;
    }

    public String getSessionId() {
        return sessionId;
    }

    public EvaluationManager getEvaluationManager() {
        return evaluationManager;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    /**
     * Looked up on each call, so every use goes through NIMClient's service registry.
     */
    private static YsfService ims() {
        return NIMClient.getService(YsfService.class);
    }
}
