/*
 * Runs the in-call screen of a video chat with a matched partner. The constructor wires the
 * toolbar buttons to this view, and onClick picks an action by view id: gifts, chat, likes, gender
 * preference, camera, mic, filters and exit. Server events arrive through handleServerEvent, and
 * outgoing events go through the WebSocketRTCClient given to attachSession. Reporting needs three
 * inputs. onClick creates a ReportSubmitter and registers a MatchFlipBridge with the session. The
 * dialog choice then reaches the submitter through submitReport or the cancel listener, and the
 * two file paths arrive through FirstFileTask and SecondFileTask; the submitter acts only once all
 * three are present. Many view updates are posted with runOnUiThread, so they run on the UI thread
 * whichever thread calls in.
 */
package live.aha.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

import app.call.BuddyStore;
import app.call.DialogActionListener;
import app.call.DispatchTask;
import app.call.FilterPanel;
import app.call.ItemDialogClickListener;
import app.call.OwnerClickListener;
import app.call.RelaxAnimHelper;
import app.call.SearchEditorActionListener;
import app.call.SmileyPicker;
import app.common.AppPreferences;
import app.common.CallbackAdapter;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.core.EventData;
import app.core.VideoEffect;
import app.gift.GiftAdapter;
import app.model.Buddy;
import app.ui.DialogBuilder;
import app.ui.RecyclerAlertDialog;
import check.CustomMessageTask;
import app.chat.gift.BaseCallHost;
import app.chat.gift.BaseMatchView;
import app.chat.gift.CallHostActivity;
import app.filters.AppUtils;
import requests.LikeUserRequest;

public final class MatchFlipChatView extends BaseMatchView {
    /**
     * True once this user has liked the current partner; it guards zanCount and LikeUserRequest so
     * they run once until setZanState resets it.
     */
    private boolean zanSent = false;
    /**
     * Created on the first filter click and toggled on later clicks; while null, isFilterShown
     * reports false.
     */
    private FilterPanel filterPanel;
    /**
     * Set by attachSession; while null, sendEvent drops events.
     */
    private WebSocketRTCClient rtcClient;

    private final Button genderButton;
    private final ImageView soundDeviceButton;

    /**
     * Given to each new ReportSubmitter so the submitter can reach back to this view and its
     * activity.
     */
    private final ReportSubmitter.ReportOwner reportOwner = new ReportReceiver(this);

    /**
     * Non-null only while a report is in progress; the report button refuses to start another
     * until access$2100 clears it.
     */
    ReportSubmitter reporter = null;
    public SmileyPicker chatInput;

    public MatchFlipChatView(MatchFlipActivity activity) {
        super(activity);
        activity.findViewById(R.id.bt_gift).setOnClickListener(this);
        activity.findViewById(R.id.bt_chat).setOnClickListener(this);
        activity.findViewById(R.id.bt_zan).setOnClickListener(this);
        ((ImageView) activity.findViewById(R.id.bt_mic)).setOnClickListener(this);
        genderButton = (Button) activity.findViewById(R.id.bt_gender);
        genderButton.setOnClickListener(this);
        updateGenderLabel(AppPreferences.getGender(activity));
        soundDeviceButton = (ImageView) activity.findViewById(R.id.bt_sound_device);
        activity.findViewById(R.id.bt_report).setOnClickListener(this);
        activity.findViewById(R.id.bt_filter).setOnClickListener(this);
        activity.findViewById(R.id.local_video_layout).setVisibility(View.VISIBLE);
        // With fewer than two cameras the switch button is hidden and never gets a click listener.
        if (Camera.getNumberOfCameras() < 2) {
            activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.bt_camera).setOnClickListener(this);
        }
        activity.findViewById(R.id.bt_exit).setOnClickListener(this);
        soundDeviceButton.setVisibility(View.GONE);
        activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
    }


    /**
     * Called with an editor action code. Done, send, go and next all send the current text; other
     * codes and empty text are ignored.
     */
    public static void sendOnSubmit(final MatchFlipChatView chatView,int i) {
        if (i == EditorInfo.IME_ACTION_DONE
                || i == EditorInfo.IME_ACTION_SEND
                || i == EditorInfo.IME_ACTION_GO
                || i == EditorInfo.IME_ACTION_NEXT) {
            String s = chatView.editText.getText().toString();
            if (s.length() > 0) {
                chatView.sendMessage(s);
            }
        }
    }

    /**
     * Applies the effects parsed from gt in list order. A null gt changes nothing, while an empty
     * list still calls applyEffect once with a null effect. The activity must be a
     * CallHostActivity or the cast throws.
     */
    public static void showEffects(final Activity activity, JSONObject gt) {
        if (gt == null) return;
        List<VideoEffect> list = VideoEffect.parseList(activity, gt);
        final BaseCallHost callHost = ((CallHostActivity) activity).getCallHost();
        if (list.size() == 0) {
            callHost.applyEffect(true,null);
        } else {
            for (int i = 0, S = list.size(); i < S; i++) {
                callHost.applyEffect(true, list.get(i));
            }
        }
    }

    /**
     * Blanks avatar, name, flag, diamond badge and like count, hides the like, bottom and gift
     * controls, and puts the mic and sound icons back to their default images before queuing a
     * profile refresh.
     */
    public void clearProfile() {
        ((ImageView) activity.findViewById(R.id.avatar)).setImageDrawable(null);
        TextView nameView = (TextView) activity.findViewById(R.id.tv_name);
        nameView.setText("");
        app.common.AppUtils.setDiamondIcon(activity, false, 0, nameView, true);
        TextView countryView = (TextView) activity.findViewById(R.id.tv_country);
        countryView.setText("");
        countryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        TextView zanView = (TextView) activity.findViewById(R.id.tv_zan);
        zanView.setText("");
        zanView.setVisibility(View.INVISIBLE);
        refreshProfile();
        activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);
        View bottomLayout = activity.findViewById(R.id.layout_bottom);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
        ((ImageView) activity.findViewById(R.id.bt_mic)).setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView) activity.findViewById(R.id.bt_sound_device)).setImageResource(R.drawable.img_toggle_mute_off_solo);
        View giftButton = activity.findViewById(R.id.bt_gift);
        if (giftButton != null) {
            giftButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches a server event by its type string. m carries URL-encoded text in d that is shown
     * through CustomMessageTask; zan counts a like and animates; po and pf are only logged; aha is
     * split again by its k field. Any parse error, such as a missing key, is printed and the event
     * dropped.
     */
    public void handleServerEvent(final String e, final JSONObject data) {
        try {

            data.toString();
            if (e.equals("m")) {
                String s = data.getString("d");
                // d is URL-encoded UTF-8, so for example %20 and a plus sign both decode to a
                // space.
                s = URLDecoder.decode(s, "UTF-8");
                Log.i("ViewChatWrap", "got custom msg!!:" + s);
                activity.runOnUiThread(new CustomMessageTask(this, s,5));

            } else if (e.equals("zan")) {
                // likeCount is changed only inside this UI-thread task.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            likeCount++;
                            RelaxAnimHelper.showLikeAnim(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else if (e.equals("po")) {
                Log.i("ViewChatWrap", "got prop on req!");
            } else if (e.equals("pf")) {
                Log.i("ViewChatWrap", "got prop off req!");

            } else if (e.equals("aha")) {

                String k = data.getString("k");
                if (k.equals("effect")) {
                    JSONObject gt = data.getJSONObject("gt");
                    showEffects(activity, gt);
                } else if (k.equals("matched") && data.has("vn") && data.has("gt")) {

                    String id = data.getString("d");
                    // Matched events addressed to another id are ignored entirely, with no effects
                    // applied.
                    if (!id.equals(getSelfId())) {
                        return;
                    }
                    JSONObject gt = data.optJSONObject("gt");
                    showEffects(activity, gt);
                } else {
                    // Keeps any e already in the payload and only fills in the outer type, here
                    // aha, so the wrapped EventData always carries a type.
                    if (!data.has("e")) {
                        data.put("e", e);
                    }
                    // The partner that the event brings goes into aha's table, where the bdy.s.up receiver reads it.
                    if (data.has("u")) {
                        BuddyStore.refreshBuddy(activity.getContentResolver(), app.model.BuddyProfile.fromJson(new JSONObject(data.getString("u"))).getBuddy());
                    }
                    util.AppUtils.handleNotificationAction(activity, EventData.wrap(data));
                }


            } else {
                Log.d("ViewChatWrap", "Unknown event type:" + e);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Must be called before events are sent: sendEvent and the like button use rtcClient, and the
     * report flow needs channelId.
     */
    public void attachSession(String channelId, WebSocketRTCClient rtcClient) {
        this.channelId = channelId;
        this.rtcClient = rtcClient;
    }

    @Override
    protected boolean ensureChatPanel() {
        // Builds the chat panel once; returns true only on the call that built it and false when
        // it already existed.
        if (chatPanel == null) {

            View stub = activity.findViewById(R.id.stub_video_msg_list);
            // An inflated ViewStub is replaced in the layout, so a null stub means the panel is
            // already in the hierarchy and is looked up by its own id.
            if (stub == null) {
                chatPanel = activity.findViewById(R.id.chat_total_view);
            } else {
                ViewStub viewStub = (ViewStub) stub;
                chatPanel = viewStub.inflate();
            }

            chatList = (RecyclerView) chatPanel.findViewById(R.id.list_chat);
            LinearLayoutManager lman = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            chatList.setLayoutManager(lman);
            messageAdapter = new MessageAdapter(activity);
            chatList.setAdapter(messageAdapter);
            // After each layout change of the list, scroll to the last item 100 ms later, once the
            // new layout has settled, so the newest message stays in view.
            chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        chatList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    chatList.smoothScrollToPosition(chatList.getAdapter().getItemCount() - 1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            chatPanel.findViewById(R.id.bt_send).setOnClickListener(this);
            chatPanel.findViewById(android.R.id.custom).setOnClickListener(this);
            smileyAnchor = chatPanel.findViewById(R.id.tmp3);
            editText = (EditText) chatPanel.findViewById(R.id.et);
            editText.setOnEditorActionListener(new SearchEditorActionListener(this));

            // chatInput is what the android.R.id.custom button toggles, so that button only works
            // after this panel has been built.
            chatInput = new SmileyPicker(
                    activity,
                    editText,
                    (ViewGroup) chatPanel.findViewById(R.id.tmp5),
                    (ViewGroup) activity.findViewById(R.id.layout_total)
            );

            return true;
        }
        return false;
    }

    /**
     * Offers two report reasons, abusive words at index 0 and abusive picture at index 1;
     * submitReport turns the index into a category. Requires a partner and a channel. Cancelling
     * the dialog cancels the pending reporter, whose files are then removed once both paths exist.
     */
    static void showReportDialog(final MatchFlipChatView chatWrap) {

        if (chatWrap.buddy == null || TextUtils.isEmpty(chatWrap.channelId)) return;

        final Buddy buddy = chatWrap.buddy;

        CharSequence[] items = new CharSequence[2];
        items[0] = Html.fromHtml(chatWrap.activity.getString(R.string.report_abuse_words)
                + "<br>"
                + "<small>"
                + chatWrap.activity.getString(R.string.report_abuse_words_detail)
                + "</small>"
        );
        items[1] = Html.fromHtml(chatWrap.activity.getString(R.string.report_abuse_pic)
                + "<br>"
                + "<small>"
                + chatWrap.activity.getString(R.string.report_abuse_pic_detail)
                + "</small>"
        );

        // Captured now so the report names the channel open when the dialog appeared, even if
        // channelId changes before the user chooses.
        final String channelId = chatWrap.channelId;

        DialogBuilder builder = new DialogBuilder(chatWrap.activity, 0);
        builder.setIcon(R.drawable.img_rise_big);
        builder.setup();
        builder.setTitle(R.string.report_abuse);
        final AlertDialog dialog = builder.show();
        builder.setItems(items, new ItemDialogClickListener(chatWrap, buddy, channelId, dialog), 1);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                chatWrap.reporter.cancel();
            }
        });
    }
    /**
     * Exceptions, such as a missing button in this layout, are printed and ignored.
     */
    public static void hideBuddyButton(MatchFlipChatView p) {
        try {
            p.activity.findViewById(R.id.bt_add_buddy).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored preference to a label: 0 male, 1 female, anything else either; these are the
     * same indexes as the gender dialog's items.
     */
    private void updateGenderLabel(int i) {
        switch (i) {
            case 0:
                genderButton.setText(R.string.gender_male);
                break;
            case 1:
                genderButton.setText(R.string.gender_female);
                break;
            default:
                genderButton.setText(R.string.gender_either);
                break;
        }
    }
    /**
     * Handles a pick in the gender dialog. Either (index 2 or above) is saved at once, while male
     * or female depends on RemoteConfig.savedVersion. The gender dialog is dismissed in every
     * case.
     */
    public static void onGenderChosen(final MatchFlipChatView p, int oldPreference, AlertDialog dialog, int i) {
        switch (i) {
            case 0:
            case 1:
                String title = p.activity.getString(R.string.gender_preference);
                String message = p.activity.getString(R.string.gender_preference_explain);

                // Example: savedVersion 7 gives point 0, so a buy-points dialog is shown and the
                // preference is not changed; savedVersion 8 or more gives 1 and the choice is
                // saved.
                final int point = RemoteConfig.savedVersion >= 8 ? 1 : 0;
                String pointsConsume = p.activity.getString(
                        R.string.points_each_time,
                        String.valueOf( 8 )
                );

                String vipMessageAppend = message
                        + "\n\n"
                        + pointsConsume;

                if (point == 0) {

                    DialogBuilder dialogBuilder = new DialogBuilder(p.activity, 1);

                    dialogBuilder.setIcon(R.drawable.img_points_big);
                    dialogBuilder.setup();
                    dialogBuilder.setTitle(title).setMessage(vipMessageAppend);
                    final AlertDialog v8Dialog = dialogBuilder.show();
                    dialogBuilder.setPositiveButton(
                            R.string.buy_points,
                            new DialogActionListener(p, v8Dialog,1)
                    );

                } else {
                    // Picking the current preference again changes nothing. With no partner yet,
                    // autoNext(6, null) is called and the session disconnected.
                    if (oldPreference != i) {
                        AppPreferences.setGender(p.activity, i);
                        p.updateGenderLabel(i);
                        if (p.buddy == null) {
                            p.activity.autoNext(6,null);
                            p.activity.session.disconnect(false);
                        }
                    }
                }
                break;
            default:
                AppPreferences.setGender(p.activity, i);
                p.updateGenderLabel(i);
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onBuddyUpdate(final Buddy buddy) {
        if (!ready) {
            return;
        }
        activity.runOnUiThread(new ArgRunnable(this, buddy, 2));

    }

    /**
     * Fills avatar, masked name, flag and diamond badge from buddy. The flag is set only when
     * getComment is non-empty, and the like count only when AppUtils.isNumeric accepts the handle.
     * Any exception is printed and the rest of the binding is skipped.
     */
    static void bindProfile(final MatchFlipChatView chatWrap, final Buddy buddy) {

        try {
            ImageView avatar = (ImageView) chatWrap.activity.findViewById(R.id.avatar);
            TextView textView = (TextView) chatWrap.activity.findViewById(R.id.tv_name);
            avatar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            Buddy.loadCircleAvatar(
                    chatWrap.activity,
                    avatar,
                    buddy.imageUrl,
                    buddy.gender,
                    new CallbackAdapter(
                            chatWrap,
                            buddy,
                            avatar,
                            2
                    )
            );

            textView.setText(buddy.getMaskedName());

            String region = buddy.getComment();

            if (region != null && region.length() > 0) {
                final TextView cityTextView = (TextView) chatWrap.activity.findViewById(R.id.tv_country);
                app.common.AppUtils.loadFlagIcon(chatWrap.activity, cityTextView, region, true, true);

            }


            app.common.AppUtils.setDiamondIcon(
                    chatWrap.activity,
                    buddy.hasSpecialStatus(),
                    buddy.getStatusLevel(),
                    textView,
                    true
            );

            if (AppUtils.isNumeric(buddy.handle)) {
                TextView tv = (TextView) chatWrap.activity.findViewById(R.id.tv_zan);

                tv.setText(String.valueOf(chatWrap.zanCount));
                tv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void updateSoundIcon(AppRTCAudioManager.AudioDevice device) {
        // Speakerphone shows the mute-off icon; every other device shows the mute-on icon.
        boolean speaker = device.equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        soundDeviceButton.setImageResource(speaker ? R.drawable.img_toggle_mute_off_solo : R.drawable.img_toggle_mute_on_solo);

    }

    /**
     * Opens the buy-points screen and closes the dialog that offered it.
     */
    public static void dismissProfileDialog(final MatchFlipChatView chatWrap,
                                            final AlertDialog dialog) {
        app.common.AppUtils.openBuyPoints(chatWrap.activity);
        dialog.dismiss();
    }

    /**
     * Index 0 (abusive words) becomes category 2, and any other index category 0. The target is
     * the handle and the channel joined by a colon, so u1 and c9 give "u1:c9", and the partner's
     * image URL goes in as details. With a null handle nothing is sent and the dialog stays open;
     * with no reporter the dialog still closes.
     */
    public static void submitReport(final MatchFlipChatView chatWrap, Buddy buddy, String channelId, AlertDialog dialog, int i) {
        int reportType = 0;

        if (i == 0) {
            reportType = 2;
        }

        String userId = buddy.handle;
        String imgUrl = buddy.imageUrl;
        if (userId != null) {
            if (chatWrap.reporter != null) {
                chatWrap.reporter.setReport(reportType, userId + ":" + channelId, imgUrl);
            }
            dialog.dismiss();
        }
    }


    @Override
    public boolean isFilterShown() {
        if (filterPanel == null) return false;
        return filterPanel.isShowing();
    }

    @Override
    public boolean isChatShown() {
        // Reports false before ensureChatPanel has built the panel.
        if (chatPanel == null) return false;
        return chatPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void sendEvent(final EventData data) {
        // Events are dropped silently until attachSession supplies a client.
        if (rtcClient != null) {
            rtcClient.sendEvent(data);
        }
    }

    /**
     * One listener serves all buttons, and the view id picks the action. Any exception from a
     * branch is printed and the click ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            final int id = v.getId();

            if (id == R.id.bt_gift) {

                // Gifts need a partner; without one the click does nothing.
                if (buddy == null) {
                    return;
                }
                RecyclerAlertDialog dialog = new RecyclerAlertDialog(activity);
                dialog.applyPointsStyle();
                dialog.applyBannerStyle();
                dialog.setTitle(R.string.send_gift);
                AlertDialog e = dialog.show();

                dialog.setAdapter(
                        new GiftAdapter(activity, e)
                );

            } else if (id == R.id.bt_chat) {

                // Shows the chat panel and input only when hidden, then hides the bottom bar;
                // layout_bottom must exist or the catch below swallows the error.
                if (!isChatShown()) {
                    showChatPanel();
                }

                if (!isInputPanelShown()) {
                    showInputPanel();
                }


                activity.findViewById(R.id.layout_bottom).setVisibility(View.GONE);

            } else if (id == R.id.bt_exit) {
                // In mode 0 leaving may be held back; other modes hang up without finishing the
                // activity.
                if (mode == 0) {
                    int phase = activity.timer.getPhase();

                    // Phase 0 always lets the user leave. Later phases let them leave when the
                    // partner already has history in BuddyStore or the timer still has time left.
                    if (phase == 0) {
                        activity.onCallHangUp();
                        activity.finish();
                    } else {
                        Buddy aBuddy = this.buddy;
                        if (aBuddy != null && BuddyStore.hasHistory(activity.getContentResolver(), aBuddy.handle)) {
                            activity.onCallHangUp();
                            activity.finish();
                        } else {

                            long timeLeft = activity.timer.remainingMillis();

                            int timerType = activity.timer.getPhase();

                            if (timeLeft > 0) {
                                activity.onCallHangUp();
                                activity.finish();
                            } else if (timerType == 1) {
                                // Only phase 1 with no time left shows a wait, and remainingMillis
                                // is then zero or negative. For example, -2500 ms gives 2500 /
                                // 1000 = 2, plus 1, so the toast says 3 seconds, and 0 ms gives 1.
                                // Other phases with no time left do nothing.
                                int seconds = (int) (-timeLeft / 1000) + 1;
                                String msg = activity.getString(R.string.wait_for_seconds, String.valueOf(seconds));
                                AppUtils.showShortToastSafe(activity, msg);
                            }
                        }

                    }
                } else {
                    activity.onCallHangUp();
                }
            } else if (id == R.id.bt_zan) {

                // Sends a like event with this user as d and the partner handle as h, then
                // animates locally.
                JSONObject zan = new JSONObject();
                zan.put("e", "zan");
                zan.put("d", getSelfId());
                zan.put("h", buddy.handle);

                rtcClient.sendEvent(EventData.wrap(zan));

                RelaxAnimHelper.showLikeAnim(activity);

                // Only the first like counts: zanCount and LikeUserRequest run once until
                // setZanState resets zanSent, and the button is hidden either way.
                if (!zanSent) {
                    this.zanSent = true;
                    zanCount += 1;
                    ((TextView) activity.findViewById(R.id.tv_zan)).setText(String.valueOf(zanCount));
                    LikeUserRequest.likeUser(activity, buddy.handle, false, null);
                }

                v.setVisibility(View.GONE);

                if (buddy.gender == 1
                        && AppPreferences.consumeSettingGuide(activity)) {
                    activity.findViewById(R.id.bt_gift);
                }

            } else if (id == R.id.bt_report) {
                // One report at a time: a live ReportSubmitter blocks new ones until access$2100
                // clears reporter. A report also needs the ready state, a partner and a channel.
                if (!ready || reporter != null || buddy == null || TextUtils.isEmpty(channelId)) {
                    return;
                }


                // The reporter must exist before the bridge is registered and the dialog shown,
                // because the file tasks and the dialog's cancel listener both use reporter.
                reporter = new ReportSubmitter(reportOwner);

                MatchFlipActivity activity = this.activity;
                MatchFlipBridge c = new MatchFlipBridge(this);
                activity.session.addFrameListeners(c);

                showReportDialog(this);

            } else if (id == R.id.bt_send) {

                // Same send path as sendOnSubmit; empty text is not sent.
                String s = editText.getText().toString();
                if (s.length() > 0) {
                    sendMessage(s);
                }

            } else if (id == android.R.id.custom) {

                chatInput.togglePanel();

            } else if (id == R.id.bt_filter) {

                // The first click only creates the panel; later clicks toggle it.
                if (filterPanel == null) {

                    filterPanel = new FilterPanel(activity);

                } else {

                    filterPanel.toggle();

                }

            } else if (id == R.id.bt_camera) {
                // Camera switching depends on RemoteConfig.hasPendingFlags; otherwise a vip_only
                // toast is shown.
                if (RemoteConfig.hasPendingFlags()) {
                    activity.session.onCameraSwitch();
                } else {
                    AppUtils.showShortToastResId(activity, R.string.vip_only);
                }

            } else if (id == R.id.bt_mic) {
                // The returned flag picks the icon: true shows mic-on, false shows mic-off.
                boolean micOn = activity.session.onToggleMic();
                ((ImageView) v).setImageResource(micOn ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);

            } else if (id == R.id.bt_sound_device) {

                // The returned value is cast to an AudioDevice, so the session must return one.
                AppRTCAudioManager.AudioDevice device = (AppRTCAudioManager.AudioDevice) activity.session.toggleAudioDevice();

                updateSoundIcon(device);

            } else if (id == R.id.bt_gender) {

                // Item order 0 male, 1 female, 2 either matches the stored preference values, so
                // the current preference is preselected by its index.
                final CharSequence[] items = new CharSequence[3];
                items[0] = activity.getString(R.string.gender_male);
                items[1] = activity.getString(R.string.gender_female);
                items[2] = activity.getString(R.string.gender_either);

                final int preference = AppPreferences.getGender(activity);

                DialogBuilder alert = new DialogBuilder(activity, 1);
                alert.setIcon(R.drawable.img_gender_filter_big);
                alert.setup();
                CharSequence costText = activity.getString(
                        R.string.points_each_time,
                        String.valueOf( 8 )
                );
                CharSequence msg = Html.fromHtml(activity.getString(
                        R.string.dialog_title_big_small,
                        activity.getString(R.string.gender_preference),
                        costText
                ));
                alert.setTitle(msg);

                final AlertDialog dialog = alert.show();

                alert.setItems(items, new OwnerClickListener(this, preference, dialog), preference);

            } else if (id == R.id.bt_points) {

                MatchFlipActivity activity = this.activity;
                activity.enabled = false;
                app.common.AppUtils.openBuyPoints(activity);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBuddy(Buddy aBuddy) {
        // Stores the partner and queues a profile refresh on the UI thread.
        this.buddy = aBuddy;
        refreshProfile();
    }

    @Override
    public void setZanState(long count, boolean sent) {
        // Restores the like state, so a later like click counts only when sent is false.
        this.zanCount = count;
        this.zanSent = sent;
    }

    @Override
    public void setReportVisible(boolean ready) {

        ImageView report = (ImageView) activity.findViewById(R.id.bt_report);

        // Shown only when both the caller allows it and the view is ready; INVISIBLE keeps its
        // space in the layout.
        if (ready && this.ready) {
            report.setVisibility(View.VISIBLE);
        } else {
            report.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideFilterPanel() {

        // Does nothing before the panel is first created; otherwise it toggles the panel.
        if (filterPanel != null) {
            filterPanel.toggle();
        }
    }

    /**
     * Clearing reporter lets the report button start a new report.
     */
    static void access$2100(MatchFlipChatView chatWrap) {
        chatWrap.reporter = null;
    }

    // Only a result of 0 updates the avatar view.
    private void loadAvatar(Buddy buddy, ImageView imageView, int priority) {
        if (priority == 0) {
            activity.runOnUiThread(new ImageViewUpdater(this, buddy, imageView));
        }
    }

    public static void onAvatarLoaded(MatchFlipChatView chatWrap, Buddy buddy, ImageView imageView, int priority, Object extra) {
        chatWrap.loadAvatar(buddy, imageView, priority);
    }

    public void refreshProfile() {
        // Posts DispatchTask with code 3 so the refresh runs on the UI thread, which lets callers
        // on any thread use it.
        activity.runOnUiThread(new DispatchTask(this, 3));
    }

    @Override
    protected Drawable loadBackground() {
        return AppPreferences.loadProfileImage(activity);
    }


    /**
     * Collects three inputs in any order: the first file path, the second file path and the user's
     * decision. It acts only when all are present: submit uploads both files with the report, and
     * cancel deletes both files. Each setter stores its value and then retries trySubmit.
     */
    static final class ReportSubmitter {
        private final ReportOwner owner;
        /**
         * Paths of the two files that go with the report; both must be non-empty before anything
         * happens.
         */
        private String firstFile = null;
        private String secondFile = null;
        private int state = -1; // -1: not chosen, 0: submit, 1: cancel
        private int category;
        private String targetId;
        private String details;

        public ReportSubmitter(ReportOwner msgListener) {
            owner = msgListener;
        }

        /**
         * Example order: setReport first sets state 0 but has no files, so it returns;
         * setFirstFile still lacks the second path; setSecondFile finally submits.
         */
        private void trySubmit() {
            if (TextUtils.isEmpty(firstFile) || TextUtils.isEmpty(secondFile)) {
                return;
            }

            if (state == -1 || owner == null) {
                return;
            }

            if (state == 0) {
                // The owner must be a ReportReceiver; the cast gives access to the chat view and
                // its activity.
                ReportReceiver receiver = ((ReportReceiver) owner);
                ErrorReportCallback callback = new ErrorReportCallback(receiver);
                String file1 = firstFile;
                String file2 = secondFile;
                int c = category;
                String handle = targetId;
                String d = details;
                // The request gets category, target, details and both files, and its outcome goes
                // to ErrorReportCallback.
                api.ReportRequest.execute(
                        receiver.chatView.activity,
                        c,handle,d,new File(file1),new File(file2),callback
                );

                MatchFlipChatView chatWrap = receiver.chatView;

                // In mode 0 the reported channel is added to BitmapCache.loadedKeys, and
                // autoNext(5, handle) runs only when endedChannels.add returns true for it; handle
                // here is the "user:channel" target string.
                if (chatWrap.mode == 0 && chatWrap.channelId != null) {

                    BitmapCache.loadedKeys.add(receiver.chatView.channelId);

                    MatchFlipActivity activity = receiver.chatView.activity;

                    if (activity.endedChannels.add(receiver.chatView.channelId)) {
                        activity.autoNext(5, handle);
                    }

                }

                AppUtils.showLongToastResId(receiver.chatView.activity, R.string.abuse_submitted);

            } else if (state == 1) {

                String file1 = firstFile;
                String file2 = secondFile;
                ReportReceiver receiver = (ReportReceiver) owner;
                // Cancel discards both files, and the delete results are not checked; a refresh is
                // then queued on the UI thread through OuterRefreshTask.
                new File(file1).delete();
                new File(file2).delete();

                receiver.chatView.activity.runOnUiThread(new OuterRefreshTask(receiver));
            }
        }

        public void cancel() {
            // Cancel may come before the files arrive; the deletion then waits for the later
            // setter.
            state = 1;
            trySubmit();
        }

        public void setSecondFile(String secondFile) {
            this.secondFile = secondFile;
            trySubmit();
        }

        public void setFirstFile(String firstFile) {
            this.firstFile = firstFile;
            trySubmit();
        }

        public void setReport(int reportType, String targetUserId, String details) {
            // Setting state 0 here replaces an earlier cancel if the files were not yet complete
            // when it came.
            state = 0;

            this.category = reportType;
            this.targetId = targetUserId;
            this.details = details;

            trySubmit();
        }

        /**
         * Marker interface; trySubmit expects the owner to be a ReportReceiver.
         */
        public interface ReportOwner {
        }
    }



}
