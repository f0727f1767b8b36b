/*
 * Runs the controls and text chat of a one-to-one match call. The constructor registers this panel
 * as the click listener on the activity's buttons, and onClick sends each click to a gift, like,
 * report, chat, filter or audio action by view id. Chat text, whether typed here or received
 * through onServerEvent, goes through appendChatMessage. It stores the text per partner id in
 * pendingMessages and creates the chat list on first need, and the list's adapter shows only
 * currentUser's entry. Chat and like events go out over the signaling client that setSession
 * stores. Reports are sent either right after a confirmation dialog or through ReportUploader,
 * which waits for two snapshot paths and a chosen action.
 */
package live.alohanow;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

import app.buddy.Buddy;
import app.buddy.GiftItem;
import app.call.DialogActionListener;
import app.call.SmileyPicker;
import check.CustomMessageTask;
import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.core.EventData;
import app.core.VideoEffect;
import gift.GiftSendListener;
import ui.AccountChoiceListener;
import ui.AnimationHelper;
import ui.GiftCache;
import ui.PhaseTimer;
import ui.RegionPicker;
import app.recycler.ui.UpdateListener;
import callback.MatchViewCallback;
import requests.LikeUserRequest;
import requests.ReportWithFilesRequest;
import app.ui.CircularBitmapDrawable;
import app.ui.DialogBuilder;
import app.ui.RecyclerAlertDialog;
import app.filters.AppUtils;

/**
 * Holds the per-call UI state of the match screen and handles clicks for the buttons it registers.
 * The activity reference is used to look up views, post to the UI thread and forward events and
 * hang-ups.
 */
public final class MatchFlipPanel implements View.OnClickListener {

    // --- Fields ---
    final MatchFlipActivity activity;

    /** Selects the snapshot report flow and enables {@link #onUserUpdated}. */
    public final boolean reportMode;

    // --- Current call state ---
    private final HashMap<String, List<Pair<Boolean, String>>> pendingMessages = new HashMap<>();
    /**
     * Signaling connection, assigned only by setSession. Chat messages and like events are sent
     * through it.
     */
    private WebSocketRTCClient signalClient;
    /**
     * Id of the current match session. If it is null or empty, neither report flow proceeds.
     * Incoming matched effects are applied only when their d field equals it.
     */
    private String sessionId;
    /**
     * Partner in the current match. The chat adapter shows only this user's list in
     * pendingMessages, and the gift, like and report actions target this user.
     */
    public Buddy currentUser;
    public long lastActiveTime;

    // --- Zan (like) state ---

    public long zanCount = 0;
    /**
     * Raised by one on each recordTap call.
     */
    public int tapCount = 0;
    /**
     * Whether a like request has already been made. The like button calls LikeUserRequest only
     * while this is false, and setZanState can preset it.
     */
    private boolean zanSent = false;

    // --- Chat/panel views ---
    private View panelView;
    /**
     * Message list inside chatView, assigned by ensureChatView before the adapter is built.
     */
    private RecyclerView chatList;
    /**
     * Null until ensureChatView runs. appendChatMessage makes sure the chat view exists before it
     * notifies the adapter.
     */
    private ChatAdapter chatAdapter;
    /**
     * Text box for outgoing chat. Both the send button and the keyboard action read it, and a
     * successful send clears it.
     */
    public EditText messageInput;
    /**
     * Smiley picker bound to messageInput. The button with id android.R.id.custom toggles it.
     */
    public SmileyPicker inputPanel;
    /**
     * Root of the chat overlay. It stays null until first needed; after that it is shown or hidden
     * by changing its visibility, not rebuilt.
     */
    public View chatView;

    // --- Report task ---
    final private ReportUploader.UploadCallback uploadCallback = new ReportUploadListener(this);
    /**
     * Non-null while a snapshot report is in progress, and showReportDialog will not start another
     * in that time. The confirm-only report's result callback sets it back to null.
     */
    ReportUploader reportTask = null;

    // --- Call controls ---
    public final int callType;

    // --- Toggle buttons ---
    private final ImageView soundDeviceIcon;
    /**
     * Shows the stored gender filter; updateGenderLabel sets its text.
     */
    private final Button genderButton;
    /**
     * Shows the match language in that language's own name.
     */
    private final Button languageButton;

    // --- Gift adapter ---

    static final class GiftAdapter extends RecyclerView.Adapter {
        /**
         * Keeps the activity so it can redraw on the UI thread and open a tapped gift, and caches
         * an inflater from it.
         */
        public GiftAdapter(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        private final Activity activity;
        private final LayoutInflater inflater;
        /**
         * One entry per distinct gift photo name, with the number of times that gift was received.
         */
        private final ArrayList<GiftCount> gifts = new ArrayList<>();
        /**
         * Passed to each GiftItem.bindView. When a gift reports an update, the whole grid is
         * redrawn on the UI thread, and any exception from that redraw is ignored.
         */
        private final UpdateListener refreshListener = new UpdateListener() {
            @Override
            public void onUpdate(int eventCode, Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        /**
         * Pairs a received gift with its tally.
         */
        private static final class GiftCount {
            GiftItem gift;
            int count;
        }

        /**
         * Finds the tapped row from the holder's current adapter position. The click is dropped if
         * the holder is no longer bound (NO_POSITION). Only a MatchFlipActivity host is asked to
         * show the gift.
         */
        public static void onItemClicked(GiftAdapter adapter, GiftViewHolder holder) {
            Objects.requireNonNull(adapter);
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            GiftItem gift = adapter.gifts.get(position).gift;
            Activity activity = adapter.activity;
            if (activity instanceof MatchFlipActivity) {
                ((MatchFlipActivity) activity).showGift(gift, false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftViewHolder giftHolder = (GiftViewHolder) holder;
            // Each row draws its gift through GiftItem and shows the tally, for example x3 for
            // three copies. With the English locale the digits are always the plain ASCII form.
            GiftCount giftCount = gifts.get(position);
            GiftItem gift = giftCount.gift;
            gift.bindView(activity, giftHolder.container, refreshListener);
            giftHolder.countText.setText(String.format(Locale.ENGLISH, "x%d", gifts.get(position).count));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to the parent, because RecyclerView attaches
            // them itself.
            View giftView = inflater.inflate(R.layout.sub_video_gift_item, parent, false);
            GiftViewHolder holder = new GiftViewHolder(giftView);
            giftView.setOnClickListener(new ItemClickListener(this, holder));
            return holder;
        }

        /**
         * Merges gifts by photo name. If an entry's photo name matches, its count goes up by one
         * (1 becomes 2). Otherwise a new entry with count 1 is added at the end. The whole grid is
         * refreshed in both cases. equals is called on the stored gift's photo name, so that name
         * must not be null.
         */
        public void addGift(GiftItem gift) {
            for (GiftCount giftCount : gifts) {
                GiftItem existingGift = giftCount.gift;
                if (existingGift.getPhotoName().equals(gift.getPhotoName())) {
                    int count = giftCount.count;
                    giftCount.count = 1 + count;
                    notifyDataSetChanged();
                    return;
                }
            }

            GiftCount newGift = new GiftCount();
            newGift.gift = gift;
            newGift.count = 1;
            gifts.add(newGift);
            notifyDataSetChanged();
        }

        /**
         * Removes every entry and redraws the grid empty.
         */
        public void clearGifts() {
            gifts.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

    }

    /**
     * Caches the tally text and the container that GiftItem draws into.
     */
    static final class GiftViewHolder extends RecyclerView.ViewHolder {
        final TextView countText;
        final ViewGroup container;

        public GiftViewHolder(View itemView) {
            super(itemView);

            ImageView icon = (ImageView) itemView.findViewById(R.id.iv);
            countText = (TextView) itemView.findViewById(R.id.tv);
            container = (ViewGroup) itemView.findViewById(R.id.container);
        }
    }

    // --- Chat message adapter ---

    final class ChatVideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the avatar and text views of one chat row.
         */
        ChatVideoViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv);
            messageText = (TextView) itemView.findViewById(R.id.tv);
        }

        ImageView avatar;

        TextView messageText;
    }

    /**
     * Lists the messages stored for currentUser in pendingMessages. Each entry pairs a sent-by-me
     * flag with the text. Changing currentUser changes what the list shows without copying any
     * data.
     */
    final class ChatAdapter extends RecyclerView.Adapter {
        private Activity activity;
        private LayoutInflater inflater;

        /** Keeps the list scrolled to the newest message while the user is near the bottom. */
        final class ChatScrollObserver extends RecyclerView.AdapterDataObserver {
            /**
             * The recycler must already have a LinearLayoutManager, because it is cast here.
             * ensureChatView sets one before it builds the adapter.
             */
            public ChatScrollObserver(RecyclerView recycler) {
                recyclerView = recycler;
                layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            }

            private final RecyclerView recyclerView;
            private final LinearLayoutManager layoutManager;

            @Override
            public void onChanged() {
                int itemCount = ChatAdapter.this.getItemCount();
                // Scrolls to the newest message only if the last visible row was near the old end.
                // For example, with 10 items, a last visible row of 8 or 9 scrolls to row 9, while
                // a reader looking at older messages stays where they are.
                if (layoutManager.findLastVisibleItemPosition() >= itemCount - 2) {
                    recyclerView.scrollToPosition(itemCount - 1);
                }
            }
        }

        /**
         * The observer is registered against chatList, so chatList must be assigned before this
         * adapter is created.
         */
        ChatAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            registerAdapterDataObserver(new ChatScrollObserver(chatList));
        }

        @Override
        public int getItemCount() {
            // With no partner the list is empty, and a partner with no stored messages also gives
            // zero rows.
            if (currentUser == null) {
                return 0;
            } else {
                String buddyId = currentUser.buddyId;
                return pendingMessages.containsKey(buddyId) ? pendingMessages.get(buddyId).size() : 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatVideoViewHolder chatHolder = (ChatVideoViewHolder) holder;
            // Rows are filled only while a partner is set. The message list is looked up again on
            // each bind, so new additions show after a refresh.
            if (currentUser != null) {
                String buddyId = currentUser.buddyId;
                List<Pair<Boolean, String>> messages = pendingMessages.get(buddyId);
                Pair<Boolean, String> message = messages.get(position);
                // first is true for messages sent from this device; these show the saved profile
                // image, or a default avatar if there is none. Received messages show the
                // partner's avatar.
                if (message.first) {
                    CircularBitmapDrawable drawable = AppPreferences.loadProfileImage(activity);
                    if (drawable != null) {
                        chatHolder.avatar.setImageDrawable(drawable);
                    } else {
                        chatHolder.avatar.setImageResource(R.drawable.avatar_unknown_default);
                    }
                } else {
                    Buddy buddy = currentUser;
                    buddy.showAvatar(activity, chatHolder.avatar);
                }

                String text = (String) message.second;
                chatHolder.messageText.setText(AppUtils.buildSpannableText(activity, text));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View chatView = inflater.inflate(R.layout.sub_chat_video_msg, parent, false);
            return new ChatVideoViewHolder(chatView);
        }
    }

    /** Sends a report once both snapshot files and the chosen action are known. */
    static final class ReportUploader {

        /**
         * tryUpload casts this callback to ReportUploadListener to reach the panel and its
         * activity.
         */
        public ReportUploader(UploadCallback cb) {
            callback = cb;
        }

        /**
         * Path of the first snapshot file. Nothing happens until both this and secondPath are
         * non-empty.
         */
        private String firstPath = null;

        private String secondPath = null;

        private final UploadCallback callback;

        /**
         * Declares no methods; it only gives a type to the callback that tryUpload casts.
         */
        public interface UploadCallback {

        }

        /**
         * -1 until an action is chosen. startUpload sets 0 to send the report, and requestDelete
         * sets 1 to discard the snapshots.
         */
        private int state = -1;

        /**
         * Abuse type passed on to the report request.
         */
        private int uploadType;

        /**
         * Reported user id. After sending, it is also passed with event 5 when callType is 0.
         */
        private String toUserId;

        /**
         * Sender id passed to the report request.
         */
        private String fromUserId;

        /**
         * Called each time an input arrives, so the two paths and the action can come in any
         * order. It acts only once both paths are non-empty and a state has been set.
         */
        private void tryUpload() {
            if (!TextUtils.isEmpty(firstPath) && !TextUtils.isEmpty(secondPath)) {
                if (state != -1 && callback != null) {
                    if (state == 0) {
                        ReportUploadListener listener = (ReportUploadListener) callback;
                        // State 0 sends both snapshot files with the report. The RefreshCallback
                        // carries the listener back to the panel when the request finishes.
                        ReportWithFilesRequest.reportWithFiles(listener.panel.activity, uploadType, toUserId, fromUserId,
                                new File(firstPath), new File(secondPath), new RefreshCallback(listener));
                        MatchFlipPanel panel = listener.panel;
                        // When callType is 0, the session id is added to BitmapCache.loadedKeys
                        // and event 5 is sent with the reported id. This matches what the
                        // confirm-only report does.
                        if (panel.callType == 0) {
                            if (panel.sessionId != null) {
                                BitmapCache.loadedKeys.add(listener.panel.sessionId);
                            }
                            listener.panel.activity.handleRemoteEvent(5, toUserId);
                        }
                        AppUtils.showShortToastResId(listener.panel.activity, R.string.abuse_submitted);
                    } else if (state == 1) {
                        ReportUploadListener listener = (ReportUploadListener) callback;
                        Objects.requireNonNull(listener);
                        // A discarded report deletes both snapshot files from disk, then posts a
                        // reload to the UI thread.
                        new File(firstPath).delete();
                        new File(secondPath).delete();
                        listener.panel.activity.runOnUiThread(new ReloadRunnable(listener));
                    }
                }
            }
        }

        /**
         * Chooses the discard path. The files are deleted only once both paths are known.
         */
        public void requestDelete() {
            state = 1;
            tryUpload();
        }

        /**
         * Stores the second snapshot path and checks whether everything is now ready.
         */
        public void setSecondPath(String path) {
            secondPath = path;
            tryUpload();
        }

        /**
         * Stores the first snapshot path and checks whether everything is now ready.
         */
        public void setFirstPath(String path) {
            firstPath = path;
            tryUpload();
        }

        /**
         * Chooses the send path. fileUrl is stored as toUserId and i as fromUserId.
         */
        public void startUpload(int abuseType, String fileUrl, String i) {
            state = 0;
            uploadType = abuseType;
            toUserId = fileUrl;
            fromUserId = i;
            tryUpload();
        }
    }

    // --- Constructor ---

    public MatchFlipPanel(MatchFlipActivity activity) {
        // Registers this panel as the click listener on each control and sets the initial labels.
        // In this setup the local video, the camera switch and the chat button are hidden, and
        // reportMode and callType are fixed.
        this.activity = activity;
        this.reportMode = false;
        activity.findViewById(R.id.bt_gift).setOnClickListener(this);
        activity.findViewById(R.id.bt_chat).setOnClickListener(this);
        activity.findViewById(R.id.bt_zan).setOnClickListener(this);
        activity.findViewById(R.id.bt_mic).setOnClickListener(this);
        activity.findViewById(R.id.bt_report).setOnClickListener(this);
        soundDeviceIcon = (ImageView) activity.findViewById(R.id.bt_sound_device);
        genderButton = (Button) activity.findViewById(R.id.bt_gender);
        genderButton.setOnClickListener(this);
        // The gender label shows the stored preference from the start.
        updateGenderLabel(AppPreferences.getGender(activity));
        languageButton = (Button) activity.findViewById(R.id.bt_language);
        languageButton.setOnClickListener(this);
        updateLanguageLabel();
        activity.findViewById(R.id.bt_exit).setOnClickListener(this);
        View localVideo = activity.findViewById(R.id.local_video_layout);
        // INVISIBLE, unlike GONE, keeps the local preview's space in the layout.
        localVideo.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
        activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        // The chat button starts hidden. The chat overlay opens when appendChatMessage adds a
        // message.
        activity.findViewById(R.id.bt_chat).setVisibility(View.GONE);
        soundDeviceIcon.setVisibility(View.VISIBLE);
        soundDeviceIcon.setOnClickListener(this);
        // callType 0 turns on the session-key marking and event 5 after reports, and the timed
        // exit rules in onClick.
        this.callType = 0;
        activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
    }

    /** Starts a snapshot report and asks which kind of abuse to report. */
    private void showReportDialog() {
        // Only one snapshot report can run at a time.
        if (reportTask != null) {
            return;
        }
        // The uploader is created before the activity gets the snapshot callback. ReportUploader
        // keeps any path that arrives before the user makes a choice.
        reportTask = new ReportUploader(uploadCallback);
        activity.onCallEvent(new MatchStateListener(this));
        // No dialog is shown without both a partner and a session id.
        if (currentUser == null || TextUtils.isEmpty(sessionId)) {
            return;
        }

        // The partner and session are captured now, so the choice applies to this user even if the
        // match changes before the tap.
        Buddy reportedUser = currentUser;
        String session = sessionId;
        DialogBuilder alertBuilder = new DialogBuilder(activity, 0);
        alertBuilder.setIcon(R.drawable.img_rise_big);
        alertBuilder.setup();
        alertBuilder.setTitle(R.string.report_abuse);
        AlertDialog dialog = alertBuilder.show();
        // Two choices, each built with Html.fromHtml as a title line plus a smaller detail line
        // below it.
        CharSequence textItems[] = new CharSequence[]{Html.fromHtml(activity.getString(R.string.report_abuse_words) + "<br><small>" + activity.getString(R.string.report_abuse_words_detail) + "</small>"), Html.fromHtml(activity.getString(R.string.report_abuse_pic) + "<br><small>" + activity.getString(R.string.report_abuse_pic_detail) + "</small>")};
        ChoiceClickListener choiceListener = new ChoiceClickListener(this, reportedUser, session, dialog);
        alertBuilder.setItems(textItems, choiceListener, 1);
        // Cancelling the dialog is handled by CancelListener.
        dialog.setOnCancelListener(new CancelListener(this));
    }

    /**
     * Maps the stored filter to a label: 0 is male, 1 is female, and any other value, such as 2
     * for the third picker option, is either.
     */
    private void updateGenderLabel(int gender) {
        switch (gender) {
            case 0:
                genderButton.setText(R.string.gender_male);
                return;
            case 1:
                genderButton.setText(R.string.gender_female);
                return;
            default:
                genderButton.setText(R.string.gender_either);
        }
    }

    /**
     * Shows the match language in its own language; for example, a stored code de shows as
     * Deutsch. If building the name fails, the raw code is shown.
     */
    private void updateLanguageLabel() {
        String localeCode = AppPreferences.getMatchLanguage(activity);
        String displayName = localeCode;
        try {
            Locale locale = new Locale(localeCode);
            displayName = locale.getDisplayLanguage(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        languageButton.setText(displayName);
    }

    /**
     * Opens the points purchase screen, then closes the given dialog.
     */
    public static void openPointsAndDismiss(MatchFlipPanel panel, AlertDialog dialog) {
        app.common.AppUtils.openBuyPoints(panel.activity);
        dialog.dismiss();
    }

    /**
     * Counts a tap and plays the like animation. Errors are logged, not passed on.
     */
    public static void recordTap(MatchFlipPanel panel) {
        Objects.requireNonNull(panel);

        try {
            panel.tapCount++;
            AnimationHelper.showLikeAnim(panel.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a gender filter choice. Any index other than 0 or 1 (either is 2) is saved straight
     * away. Male or female costs points: if RemoteConfig.savedVersion is below 8, a dialog offers
     * to buy points and nothing is saved. Otherwise a changed choice is saved, and if no partner
     * is connected, event 6 is sent and the current call is ended. The picker is dismissed in
     * every case.
     */
    public static void onGenderSelected(MatchFlipPanel panel, int currentGender, AlertDialog dialog, int selected) {
        if (selected != 0 && selected != 1) {
            AppPreferences.setGender(panel.activity, selected);
            panel.updateGenderLabel(selected);
        } else {
            String title = panel.activity.getString(R.string.gender_preference);
            String explanation = panel.activity.getString(R.string.gender_preference_explain);
            boolean hasConfig = RemoteConfig.savedVersion >= 8;
            int cost = 8;
            // The message is the explanation, a blank line, then the per-use cost line with the
            // value 8.
            String message = (new StringBuilder()).append(explanation).append("\n\n").append(panel.activity.getString(R.string.points_each_time, new Object[]{String.valueOf(cost)})).toString();
            AlertDialog buyDialog;
            if (!hasConfig) {
                DialogBuilder dialogBuilder = new DialogBuilder(panel.activity, 1);
                dialogBuilder.setIcon(R.drawable.img_points_big);
                dialogBuilder.setup();
                dialogBuilder.setTitle(title).setMessage(message);
                buyDialog = dialogBuilder.show();
                // The buy button is attached after show() and passes action 3 to
                // DialogActionListener.
                dialogBuilder.setPositiveButton(R.string.buy_points, new DialogActionListener(panel, buyDialog, 3));
            } else if (currentGender != selected) {
                AppPreferences.setGender(panel.activity, selected);
                panel.updateGenderLabel(selected);
                if (panel.currentUser == null) {
                    panel.activity.handleRemoteEvent(6, null);
                    panel.activity.getCallController().endCall(false);
                }
            }
        }

        dialog.dismiss();
    }

    /**
     * Fills in the partner header: avatar, masked name, a country flag if there is status text,
     * the privilege diamond, and the like count only when the buddy id is numeric. Any failure,
     * such as a missing view, is logged and can leave the header partly filled.
     */
    public static void bindCurrentUser(MatchFlipPanel panel, Buddy buddy) {
        Objects.requireNonNull(panel);

        try {
            ImageView avatarView = (ImageView) panel.activity.findViewById(R.id.avatar);
            TextView nameView = (TextView) panel.activity.findViewById(R.id.tv_name);
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            ImageLoadListener imageListener = new ImageLoadListener(panel, buddy, avatarView);
            Buddy.loadAvatar(panel.activity, GiftCache.getInstance(), avatarView, buddy.imageUrl, buddy.gender, imageListener, true);
            String displayName = buddy.getMaskedName();
            nameView.setText(displayName);
            String country = buddy.getStatusText();
            // The flag is set only for non-empty status text. Otherwise the country view keeps
            // what it had, which resetUi clears.
            if (country != null && country.length() > 0) {
                TextView countryView = (TextView) panel.activity.findViewById(R.id.tv_country);
                app.common.AppUtils.loadFlagIcon(panel.activity, countryView, country, true, true);
            }

            app.common.AppUtils.setDiamondIcon(panel.activity, buddy.hasPrivilege(), buddy.getPrivilegeLevel(), nameView, true);
            String buddyId = buddy.buddyId;
            if (AppUtils.isNumeric(buddyId)) {
                TextView zanView = (TextView) panel.activity.findViewById(R.id.tv_zan);
                zanView.setText(String.valueOf(panel.zanCount));
                zanView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the events JSON into video effects and applies each one to the call controller. An
     * empty list calls setEffect with null. The activity must implement MatchViewCallback and
     * parseList must return an ArrayList, because both are cast.
     */
    public static void showGiftEffect(Activity activity, JSONObject events) {
        if (events == null) {
            return;
        }

        List<VideoEffect> effects = VideoEffect.parseList(activity, events);
        VideoChatViewHelper localVideo = ((MatchViewCallback) activity).getCallController();
        Objects.requireNonNull(localVideo);

        ArrayList<VideoEffect> arrayList = (ArrayList<VideoEffect>) effects;

        if (arrayList.size() == 0) {
            localVideo.setEffect(true, null);
        } else {
            int length = arrayList.size();

            for (int i = 0; i < length; ++i) {
                localVideo.setEffect(true, arrayList.get(i));
            }
        }
    }

    /**
     * Builds the chat overlay once and returns true only on that call; later calls change nothing
     * and return false. It inflates the ViewStub if it is still there, otherwise it uses the view
     * with id chat_total_view. A ViewStub leaves the hierarchy once it is inflated.
     */
    private boolean ensureChatView() {
        if (chatView == null) {
            View stub = activity.findViewById(R.id.stub_video_msg_list);
            if (stub == null) {
                chatView = activity.findViewById(R.id.chat_total_view);
            } else {
                chatView = ((ViewStub) stub).inflate();
            }

            // The layout manager and chatList must be set before ChatAdapter is constructed,
            // because the adapter's scroll observer reads both.
            chatList = (RecyclerView) chatView.findViewById(R.id.list_chat);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            chatList.setLayoutManager(layoutManager);
            chatAdapter = new ChatAdapter(activity);
            chatList.setAdapter(chatAdapter);
            // After any layout change, it scrolls to the last message 100 ms later, so the new
            // bounds are in place first. Errors from the scroll are logged.
            View.OnLayoutChangeListener changeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        chatList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    chatList.smoothScrollToPosition(chatList.getAdapter().getItemCount() - 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, 100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            chatList.addOnLayoutChangeListener(changeListener);
            // The send button and the smiley toggle both go through onClick.
            chatView.findViewById(R.id.bt_send).setOnClickListener(this);
            chatView.findViewById(android.R.id.custom).setOnClickListener(this);
            panelView = chatView.findViewById(R.id.tmp3);
            messageInput = (EditText) chatView.findViewById(R.id.et);
            TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent v) {
                    // Done, send, go and next all send the typed text. The handler always returns
                    // true, so it consumes the action even when the text is empty.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String message = messageInput.getText().toString();
                        if (message.length() > 0) {
                            sendChatMessage(message);
                        }
                    }

                    return true;
                }
            };

            messageInput.setOnEditorActionListener(actionListener);
            ViewGroup smileyLayout = (ViewGroup) chatView.findViewById(R.id.tmp5);
            ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.layout_total);
            // The picker needs the input field, its own layout and the screen's root layout.
            inputPanel = new SmileyPicker(activity, messageInput, smileyLayout, mainLayout);
            return true;
        } else {
            return false;
        }
    }

    // --- Internal UI helpers ---

    private void showAbuseReport() {
        // Confirm-only report with no snapshots. Nothing is sent without a partner and a session
        // id.
        if (currentUser == null || TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Partner fields are read before the dialog opens, so OK reports this partner even if the
        // match changes in the meantime.
        Buddy buddy = currentUser;
        String userId = buddy.buddyId;
        String imageUrl = buddy.imageUrl;
        String session = sessionId;

        // Report key in the form userId:sessionId; for example, user 42 in session abc gives
        // 42:abc.
        final String reportKey = userId + ":" + session;
        AlertDialog.Builder dialogBuilder = (new DialogBuilder(activity, 0, false)).setTitle(R.string.report_abuse);
        dialogBuilder.setMessage(R.string.report_abuse_words);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends type 2 with no files, passing the key and the partner's image URL. A
                // non-zero result code is shown as ERROR:<code>, and reportTask is cleared on the
                // UI thread in either case.
                ReportWithFilesRequest.reportWithFiles(activity, 2, reportKey, imageUrl, null, null, new UpdateListener() {
                    @Override
                    public void onUpdate(int eventCode, Object result) {
                        if (eventCode != 0) {
                            AppUtils.showShortToastSafe(activity, (new StringBuilder()).append("ERROR:").append(eventCode).toString());
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportTask = null;
                            }
                        });
                    }

                });
                // As in the snapshot path, when callType is 0 the session id is added to
                // BitmapCache.loadedKeys and event 5 is sent with the reported id.
                if (callType == 0) {
                    if (sessionId != null) {
                        BitmapCache.loadedKeys.add(sessionId);
                    }

                    activity.handleRemoteEvent(5, userId);
                }

                AppUtils.showShortToastResId(activity, R.string.abuse_submitted);
            }
        });

        dialogBuilder.setNegativeButton(android.R.string.cancel, new NoOpClickListener());
        // The dialog cannot be cancelled, so it closes only through OK or cancel.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Sends a chat event with e set to m and d set to the URL-encoded text. Then it shows the
     * message locally as sent and clears the input. If sendEvent throws, the message is not added
     * and the input keeps its text.
     */
    private void sendChatMessage(String message) {
        try {
            JSONObject event = new JSONObject();
            event.put("e", "m");
            // UTF-8 URL encoding turns "hi there" into "hi+there". onServerEvent decodes incoming
            // m events the same way.
            String encoded = URLEncoder.encode(message, "UTF-8");
            event.put("d", encoded);
            signalClient.sendEvent(EventData.wrap(event));
            appendChatMessage(currentUser, message, true);
            messageInput.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- Setters ---

    public final void setSession(String sessionId, WebSocketRTCClient signalClient) {
        // Both values are replaced together when a new session starts.
        this.sessionId = sessionId;
        this.signalClient = signalClient;
    }

    /**
     * Restores the like count and whether a like request was already sent.
     */
    public final void setZanState(long zanCount, boolean zanSent) {
        this.zanCount = zanCount;
        this.zanSent = zanSent;
    }

    /**
     * Hides the report button while keeping its space in the layout.
     */
    public final void hideReportButton() {
        ImageView reportButton = (ImageView) activity.findViewById(R.id.bt_report);
        reportButton.setVisibility(View.INVISIBLE);
    }

    // --- Show/hide state ---

    /** Creates the chat view on first use, otherwise toggles its visibility. */
    public final boolean toggleChatView() {
        // The first call only creates the overlay. Later calls switch it between GONE and shown.
        // The return value tells whether it is now shown.
        if (chatView == null) {
            ensureChatView();
            return true;
        } else {
            if (chatView.getVisibility() != View.GONE) {
                chatView.setVisibility(View.GONE);
                return false;
            }

            chatView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /** Toggles the panel inside the chat view. */
    public final boolean toggleBottomPanel() {
        // Does nothing until ensureChatView has found the panel.
        if (panelView == null) {
            return false;
        }

        // Hides with INVISIBLE so the chat layout keeps its size.
        if (panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.INVISIBLE);
            return false;
        }

        panelView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Only in reportMode, posts a CustomMessageTask with code 6 for the user, so the view work
     * runs on the UI thread.
     */
    public final void onUserUpdated(Buddy user) {
        if (!reportMode) {
            return;
        }

        activity.runOnUiThread(new CustomMessageTask(this, user, 6));
    }

    // --- Click handling ---

    @Override
    public final void onClick(View clickedView) {
        // All actions run inside one try block. A failure in any branch is logged and the rest of
        // that click is skipped.
        try {
            int viewId = clickedView.getId();

            if (viewId == R.id.bt_gift) {
                // Sending a gift needs a partner. The gift list is given a GiftSendListener for
                // that partner's id.
                Buddy currentUser = this.currentUser;
                if (currentUser == null) {
                    return;
                }

                String targetId = currentUser.buddyId;
                RecyclerAlertDialog dialogBuilder = new RecyclerAlertDialog(activity);
                dialogBuilder.applyPointsStyle();
                dialogBuilder.applyBannerStyle();
                AlertDialog dialog = dialogBuilder.setTitle(R.string.send_gift).show();
                GiftSendListener giftListener = new GiftSendListener(activity, dialog, targetId);
                dialogBuilder.setAdapter(giftListener);
            } else if (viewId == R.id.bt_chat) {
                // Opens the chat overlay and its input panel if they are hidden, then hides the
                // bottom control bar.
                if (!isChatVisible()) {
                    toggleChatView();
                }

                if (!isBottomPanelVisible()) {
                    toggleBottomPanel();
                }
                activity.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            } else if (viewId == R.id.bt_exit) {
                // If callType is not 0, only the call is hung up. If it is 0: in phase 0 the user
                // leaves at once. In other phases, leaving is allowed if the partner is a saved
                // buddy or if time remains on the timer. In phase 1 with no time left, the user is
                // told how long to wait instead; for example, remaining -2500 ms gives 2 + 1 = 3
                // seconds. In any other phase, nothing happens.
                if (callType != 0) {
                    activity.onCallHangUp();
                } else {
                    PhaseTimer timer = activity.getTimer();
                    if (timer.getPhase() == 0) {
                        activity.onCallHangUp();
                        activity.finish();
                    } else {
                        Buddy currentUser = this.currentUser;
                        if (currentUser != null && BuddyDataHelper.hasBuddy(activity.getContentResolver(), currentUser.buddyId)) {
                            activity.onCallHangUp();
                            activity.finish();
                        } else {
                            long remaining = timer.getRemaining();
                            int phase = timer.getPhase();

                            if (remaining > 0L) {
                                activity.onCallHangUp();
                                activity.finish();
                            } else if (phase == 1) {
                                int seconds = (int) (-remaining / 1000L) + 1;
                                String message = activity.getString(R.string.wait_for_seconds, new Object[]{String.valueOf(seconds)});
                                AppUtils.showLongToastSafe(activity, message);
                            }
                        }
                    }
                }
            } else if (viewId == R.id.bt_zan) {
                // Sends a like event with the session id and partner id and plays the animation.
                // LikeUserRequest is sent only the first time. The count goes up by one, is shown
                // and is passed to the activity, and the button then hides itself.
                JSONObject event = new JSONObject();
                event.put("e", "zan");
                event.put("d", sessionId);
                event.put("h", currentUser.buddyId);
                signalClient.sendEvent(EventData.wrap(event));
                AnimationHelper.showLikeAnim(activity);
                if (!zanSent) {
                    zanSent = true;
                    LikeUserRequest.likeUser(activity, currentUser.buddyId, false, null);
                }

                zanCount += 1L;
                TextView zanView = (TextView) activity.findViewById(R.id.tv_zan);
                zanView.setText(String.valueOf(zanCount));
                MatchFlipActivity matchActivity = activity;
                if (matchActivity instanceof MatchFlipActivity) {
                    matchActivity.updateZanCount(zanCount);
                }
                clickedView.setVisibility(View.GONE);
                if (currentUser.gender == 1 && AppPreferences.consumeSettingGuide(activity)) {
                    activity.findViewById(R.id.bt_gift);
                }
            } else if (viewId == R.id.bt_report) {
                // reportMode picks the snapshot flow; otherwise the confirm-only report is used.
                if (reportMode) {
                    showReportDialog();
                } else {
                    showAbuseReport();
                }
            } else if (viewId == R.id.bt_send) {
                // Empty input is ignored.
                String message = messageInput.getText().toString();
                if (message.length() > 0) {
                    sendChatMessage(message);
                }
            } else if (viewId == android.R.id.custom) {
                inputPanel.togglePanel();
            } else if (viewId == R.id.bt_points) {
                activity.hangUpOnLeave = false;
                app.common.AppUtils.openBuyPoints(activity);
            } else if (viewId == R.id.bt_gender) {
                // Options are in index order: male 0, female 1, either 2, the same as
                // updateGenderLabel. The stored preference is preselected.
                CharSequence options[] = {activity.getString(R.string.gender_male), activity.getString(R.string.gender_female), activity.getString(R.string.gender_either)};
                int selected = AppPreferences.getGender(activity);
                DialogBuilder dialogBuilder = new DialogBuilder(activity, 1);
                dialogBuilder.setIcon(R.drawable.img_gender_filter_big);
                dialogBuilder.setup();

                // The title pairs the heading with the per-use cost 8, the same figure
                // onGenderSelected uses.
                CharSequence title = AppUtils.buildSpannedText(activity, Html.fromHtml(activity.getString(R.string.dialog_title_big_small, activity.getString(R.string.gender_preference), activity.getString(R.string.points_each_time, String.valueOf(8)))));
                dialogBuilder.setTitle(title);
                AlertDialog dialog = dialogBuilder.show();
                AccountChoiceListener choiceListener = new AccountChoiceListener(this, selected, dialog);
                dialogBuilder.setItems(options, choiceListener, selected);
            } else if (viewId == R.id.bt_language) {
                // When the region picker reports a change, the label is refreshed. If no partner
                // is connected, event 6 is sent and the current call is ended, just as after a
                // gender change.
                UpdateListener callback = new UpdateListener() {
                    @Override
                    public void onUpdate(int eventCode, Object result) {
                        updateLanguageLabel();
                        if (currentUser == null) {
                            activity.handleRemoteEvent(6, null);
                            activity.getCallController().endCall(false);
                        }
                    }
                };

                RegionPicker.showRegionPicker(activity, callback);
            } else if (viewId == R.id.bt_camera) {
                activity.getCallController().onCameraSwitch();
            } else if (viewId == R.id.bt_mic) {
                // onToggleMic returns the new mic state, which chooses the icon.
                boolean isOn = activity.getCallController().onToggleMic();
                ((ImageView) clickedView).setImageResource(isOn ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);
            } else if (viewId == R.id.bt_sound_device) {
                // Speakerphone gets the img_toggle_mute_off_solo icon; any other device gets
                // img_toggle_mute_on_solo.
                boolean isSpeaker = activity.getCallController().toggleAudioDevice().equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                soundDeviceIcon.setImageResource(isSpeaker ? R.drawable.img_toggle_mute_off_solo : R.drawable.img_toggle_mute_on_solo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- Chat messages ---

    public final void appendChatMessage(Buddy user, String message, boolean sent) {
        // Stores the message under the given user's id and creates that list on first use. Because
        // it touches views, callers post it to the UI thread, as onServerEvent does. If the chat
        // is visible, the list is just refreshed. If the chat is created now, its panel is
        // toggled. If the chat exists but is hidden, it is toggled and its inner panel is hidden
        // if visible. Only currentUser's list is displayed.
        List<Pair<Boolean, String>> messages;
        if (!pendingMessages.containsKey(user.buddyId)) {
            messages = new ArrayList<>();
            pendingMessages.put(user.buddyId, messages);
        } else {
            messages = pendingMessages.get(user.buddyId);
        }

        messages.add(new Pair<>(sent, message));
        if (isChatVisible()) {
            chatAdapter.notifyDataSetChanged();
        } else if (!ensureChatView()) {
            toggleChatView();
            if (isBottomPanelVisible()) {
                toggleBottomPanel();
            }

            chatAdapter.notifyDataSetChanged();
        } else {
            toggleBottomPanel();
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the partner header, hides the like count, like button, add-buddy button, bottom bar
     * and gift button, and resets the mic and sound icons. pendingMessages and the chat overlay
     * are left as they are. The bottom bar and gift button are checked for null; the other views
     * must exist.
     */
    public final void resetUi() {
        ImageView avatarView = (ImageView) activity.findViewById(R.id.avatar);
        avatarView.setImageDrawable(null);
        TextView nameView = (TextView) activity.findViewById(R.id.tv_name);
        nameView.setText("");
        app.common.AppUtils.setDiamondIcon(activity, false, 0, nameView, true);
        TextView countryView = (TextView) activity.findViewById(R.id.tv_country);
        countryView.setText("");
        countryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        TextView zanView = (TextView) activity.findViewById(R.id.tv_zan);
        zanView.setText("");
        zanView.setVisibility(View.INVISIBLE);
        hideAddBuddyButton();
        activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);
        View bottomPanel = activity.findViewById(R.id.layout_bottom);
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }

        ((ImageView) activity.findViewById(R.id.bt_mic)).setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView) activity.findViewById(R.id.bt_sound_device)).setImageResource(R.drawable.img_toggle_mute_off_solo);
        View giftButton = activity.findViewById(R.id.bt_gift);
        if (giftButton != null) {
            giftButton.setVisibility(View.INVISIBLE);
        }
    }

    // --- Gift view ---

    public final RecyclerView createGiftView() {
        // Inflates the received-gifts stub into a 4-column grid with a new GiftAdapter. A ViewStub
        // inflates only once and then leaves the hierarchy, so this must run a single time and the
        // caller must keep the result.
        ViewStub stub = (ViewStub) activity.findViewById(R.id.stub_gift_received);
        RecyclerView giftView = (RecyclerView) stub.inflate();
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        giftView.setLayoutManager(layoutManager);
        GiftAdapter adapter = new GiftAdapter(activity);
        giftView.setAdapter(adapter);
        return giftView;
    }

    /** @return true if the chat message list is currently visible. */
    public final boolean isChatVisible() {
        // False until ensureChatView has created the overlay.
        if (chatView == null) {
            return false;
        }
        return chatView.getVisibility() == View.VISIBLE;
    }

    /** @return true if the panel inside the chat view is currently visible. */
    public final boolean isBottomPanelVisible() {
        // False until ensureChatView has found the panel.
        if (panelView == null) {
            return false;
        }
        return panelView.getVisibility() == View.VISIBLE;
    }

    // --- WebSocket event dispatch ---

    /** Handles an incoming signaling event. */
    public final void onServerEvent(String eventType, JSONObject data) {
        // Dispatches by event type. m is a chat message. zan is a like, posted as DispatchRunnable
        // code 1. po and pf are ignored. aha carries a kind in k. Any other type shows an "Unknown
        // event type" toast. Errors such as a missing field are logged.
        try {
            data.toString();
            if (!eventType.equals("m")) {
                if (eventType.equals("zan")) {
                    activity.runOnUiThread(new DispatchRunnable(this, 1));
                } else if (!eventType.equals("po") && !eventType.equals("pf")) {
                    if (eventType.equals("aha")) {
                        // Kind effect applies the gt effects at once. Kind matched applies them
                        // only when vn and gt are both present and d equals the current session,
                        // so effects from another session are dropped. Any other kind goes to the
                        // notification handler.
                        String payloadKind = data.getString("k");
                        if (payloadKind.equals("effect")) {
                            JSONObject effects = data.getJSONObject("gt");
                            showGiftEffect(activity, effects);
                        } else if (payloadKind.equals("matched") && data.has("vn") && data.has("gt")) {
                            String sessionId = data.getString("d");
                            if (!sessionId.equals(this.sessionId)) {
                                return;
                            }
                            JSONObject effects = data.optJSONObject("gt");
                            showGiftEffect(activity, effects);
                        } else {
                            // The event type is filled into e when it is missing, so the wrapped
                            // event carries it.
                            if (!data.has("e")) {
                                data.put("e", eventType);
                            }
                            // The partner that the event brings goes into aloha's table, where the bdy.s.up receiver reads it.
                            if (data.has("u")) {
                                BuddyDataHelper.refreshBuddy(activity.getContentResolver(), app.buddy.BuddyProfile.fromJson(new JSONObject(data.getString("u"))).getBuddy());
                            }

                            // The full JSON is wrapped as an EventData and passed on together with
                            // the activity.
                            Activity activity = this.activity;
                            EventData wrapEvent = EventData.wrap(data);
                            util.AppUtils.handleNotificationAction(activity, wrapEvent);
                        }
                    } else {
                        AppUtils.showShortToastSafe(activity, (new StringBuilder()).append("Unknown event type:").append(eventType).toString());
                    }
                }
            } else {
                // Decodes the URL-encoded text, for example "hi+there" back to "hi there". The
                // message is added on the UI thread only if a partner with an id is set, and the
                // runnable reads currentUser again when it runs.
                String message = URLDecoder.decode(data.getString("d"), "UTF-8");
                Buddy user = this.currentUser;
                if (user != null && user.buddyId != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                appendChatMessage(currentUser, message, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the partner that the chat, like and report actions target. The add-buddy button is
     * hidden in both branches.
     */
    public final void setCurrentUser(Buddy user) {
        this.currentUser = user;
        if (user != null) {
            currentUser = user;
            hideAddBuddyButton();
        } else {
            hideAddBuddyButton();
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. A missing view is logged.
     */
    public final void hideAddBuddyButton() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.findViewById(R.id.bt_add_buddy).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null until setSession is called.
     */
    public final String getSessionId() {
        return sessionId;
    }
}
