/*
 * Abstract base for the in-call chat and gift panels of a MatchFlipActivity. It keeps a message
 * history per contact, keyed by Buddy.handle. addMessage appends to that history and refreshes
 * MessageAdapter, which shows only the current buddy's list. Outgoing text either goes out
 * directly through the subclass's sendEvent and is echoed as an own message, or is handed to
 * GiftFetchTask with a CallbackAdapter. Received gifts fill a grid whose GiftAdapter merges gifts
 * with the same file name into one counted cell. Subclasses supply panel creation
 * (ensureChatPanel), visibility queries and the event transport.
 */
package app.chat.gift;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import live.aha.chat.MatchFlipActivity;

import org.json.JSONObject;

import app.api.GiftFetchTask;
import app.call.BuddyStore;
import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.core.EventData;
import app.model.Buddy;
import app.model.GiftImage;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import check.CustomMessageTask;
import app.filters.DispatchTask;

public abstract class BaseMatchView implements View.OnClickListener {

    /**
     * Host activity. The panel helpers read its commentsContainer, look up views through it and
     * get the input method service from it.
     */
    public final MatchFlipActivity activity;

    public final boolean sendEnabled;

    public int mode = 0;

    public final int sendMode;

    /**
     * Message history per contact. The key is Buddy.handle and the value holds (isSelf, text)
     * pairs in the order addMessage received them. Nothing in this class removes entries, so
     * switching buddy keeps the old histories.
     */
    private final HashMap<String, List<Pair<Boolean, String>>> giftsByContact = new HashMap<>();


    /**
     * Current peer. getItemCount, onBindViewHolder and isChatting read it on every call, and
     * sendMessage(String) dereferences it without a null check.
     */
    public Buddy buddy;

    protected String userName;

    public long lastUpdate;

    public long lastSendTime = 0L;

    protected RecyclerView chatList;

    /**
     * addMessage calls notifyDataSetChanged on this without a null check, so it must be assigned
     * before the first message is added.
     */
    protected MessageAdapter messageAdapter;

    /**
     * When null, togglePlaceholder calls ensureChatPanel instead of toggling anything.
     */
    public View placeholderView;

    /**
     * setChatVisible switches this between VISIBLE and GONE, and toggleGiftPanel switches it
     * between VISIBLE and INVISIBLE. isPanelVisible treats only VISIBLE as shown.
     */
    protected View chatPanel;

    public EditText editText;

    public String channelId;
    public int callRole;
    public boolean videoEnabled = true;
    public long startTime;
    /** Set once the call is connected; the report button and profile updates wait for it. */
    public boolean ready;
    public long likeCount;
    public long zanCount;
    public View smileyAnchor;
    public String pageUrl;
    public Object pendingCall;
    public boolean fullScreen;

    public abstract void setBuddy(Buddy contact);

    public abstract void sendEvent(EventData packet);

    public abstract void setReportVisible(boolean enabled);

    public abstract void onBuddyUpdate(Buddy contact);

    public abstract void setZanState(long now, boolean connected);

    protected abstract Drawable loadBackground();

    public abstract boolean isFilterShown();
    public abstract boolean isChatShown();
    protected abstract boolean ensureChatPanel();
    public abstract void hideFilterPanel();
    /**
     * This is the only constructor, so sendEnabled is always true and sendMode is always 0.
     */
    protected BaseMatchView(MatchFlipActivity activity) {
        super();
        this.activity = activity;
        this.sendEnabled = true;
        this.sendMode = 0;
    }


    public final String getUserName() {
        return userName;
    }

    public final String getSelfId() {
        // Reads a static field, so every instance returns the same value whatever buddy or
        // userName hold.
        return app.common.RemoteConfig.userName;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final void setPendingCall(Object call) {
        pendingCall = call;
    }

    /** True once messages have been exchanged with the current peer. */
    public final boolean isChatting() {
        // A list exists for a handle after the first addMessage call for it, whether isSelf was
        // true or false. The map is never emptied, so once true this stays true for that handle.
        return buddy != null && giftsByContact.containsKey(buddy.handle);
    }

    public final boolean isPanelOpen() {
        return isChatShown();
    }

    public final boolean isPanelHidden() {
        return !isChatShown();
    }

    /**
     * showChatPanel and showPanel are identical, as are hidePanel and closePanel. All four only
     * call setChatVisible.
     */
    public final void showChatPanel() {
        setChatVisible(true);
    }

    public final void showPanel() {
        setChatVisible(true);
    }

    public final void hidePanel() {
        setChatVisible(false);
    }

    public final void closePanel() {
        setChatVisible(false);
    }

    public final void setChatVisible(boolean visible) {
        if (visible) {
            // Called before the null check so a subclass can create chatPanel first. Its return
            // value is ignored, and if chatPanel stays null nothing is shown.
            ensureChatPanel();
        }
        if (chatPanel != null) {
            chatPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible && editText != null) {
                // Hiding also drops the soft keyboard. When chatPanel is null, the keyboard is
                // left alone even for visible == false.
                app.filters.AppUtils.hideKeyboard(activity, editText);
            }
        }
    }

    public final boolean isInputPanelShown() {
        // Input focus on editText is the test for "shown". A null editText counts as not shown.
        return editText != null && editText.hasFocus();
    }

    public final void showInputPanel() {
        if (editText != null) {
            // showSoftInput acts on the focused view, so focus is requested first.
            editText.requestFocus();
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, 0);
        }
    }

    /** True while a received gift's animation plays over the video. */
    public final boolean isFlipping() {
        // Counts the child views of the activity's commentsContainer. A null container counts as
        // not flipping.
        return activity.commentsContainer != null && activity.commentsContainer.getChildCount() > 0;
    }

    public final void stopFlip() {
        // Unlike isFlipping there is no null check here, so commentsContainer must exist.
        activity.commentsContainer.removeAllViews();
    }


    /**
     * Builds the outgoing text, stores it URL-encoded under "d" in eventData, wraps the JSON and
     * sends it through view.sendEvent. DispatchTask then receives the final text and 1 on the UI
     * thread. If any step throws, CustomMessageTask receives the original fullText and 3 instead.
     */
    public static void sendMessage(final BaseMatchView view, final String fullText,
                                   final JSONObject eventData, final int paramType, final Object param) {
        try {
            String messageText;
            // Determine final message text
            if (paramType == 0 && param != null && ((String)param).length() > 0 && !((String)param).equals(fullText)) {
                messageText = fullText + "\n" + ((String)param);
                // URLEncoder uses form encoding, so "a b" is stored as "a+b" and a newline as
                // "%0A".
                eventData.put("d", URLEncoder.encode(messageText, "UTF-8"));
            } else {
                messageText = fullText;
                eventData.put("d", URLEncoder.encode(messageText, "UTF-8"));
            }
            EventData packet = EventData.wrap(eventData);
            view.sendEvent(packet);
            // runOnUiThread runs the task on the UI thread whatever thread calls this method.
            view.activity.runOnUiThread(new DispatchTask(view, messageText, 1));
        } catch (Exception e) {
            // This path is also reached when paramType is 0 and param is not a String, since the
            // cast above then throws ClassCastException.
            view.activity.runOnUiThread(new CustomMessageTask(view, fullText, 3));
            e.printStackTrace();
        }
    }

    public final void addMessage(Buddy contact, String text, boolean isSelf) {
        List<Pair<Boolean, String>> list;
        // The first message for a handle creates and registers its list. Later calls append to the
        // same list.
        if (!giftsByContact.containsKey(contact.handle)) {
            list = new ArrayList<>();
            giftsByContact.put(contact.handle, list);
        } else {
            list = giftsByContact.get(contact.handle);
        }
        Pair<Boolean, String> entry = new Pair<>(isSelf, text);
        list.add(entry);


        // With the chat shown, only the list is refreshed. Otherwise, when ensureChatPanel has the
        // panel, the gift panel is flipped; when not, the placeholder is flipped and a VISIBLE panel
        // hidden. These are toggles, so repeated calls alternate.
        if (isChatShown()) {
            messageAdapter.notifyDataSetChanged();
        } else {
            if (ensureChatPanel()) {
                toggleGiftPanel();
                messageAdapter.notifyDataSetChanged();
            } else {
                togglePlaceholder();
                if (isPanelVisible()) toggleGiftPanel();
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Casts the list's adapter to GiftAdapter, so only lists built by getCommentList can be
     * passed.
     */
    public final void detachList(RecyclerView target) {
        ((GiftAdapter)target.getAdapter()).clear();
    }

    public final boolean isPanelVisible() {
        if (chatPanel == null) {
            return false;
        } else {
            // GONE and INVISIBLE both count as not visible.
            return chatPanel.getVisibility() == View.VISIBLE;
        }
    }

    public final void showGift(RecyclerView adapter, GiftImage gift) {
        // Gifts with the same file name merge into one counted cell rather than adding a new one
        // (see addGift).
        final GiftAdapter advancedAdapter = (GiftAdapter) adapter.getAdapter();
        advancedAdapter.addGift(gift);
    }

    public final RecyclerView getCommentList() {
        // Inflates the ViewStub on every call and gives the result a 4-column grid and a fresh
        // GiftAdapter. The returned list is what showGift and detachList expect.
        ViewStub stub = (ViewStub) activity.findViewById(R.id.stub_gift_received);
        RecyclerView inflated = (RecyclerView) stub.inflate();
        inflated.setLayoutManager(new GridLayoutManager(activity, 4));
        inflated.setAdapter(new GiftAdapter(activity));
        return inflated;
    }

    /**
     * Needs buddy and editText set. When both language codes are non-empty and differ,
     * the text goes to GiftFetchTask for the contact's language. Otherwise it is sent as is and
     * echoed into the own list. On an exception the input is not cleared.
     */
    protected final void sendMessage(String text) {
        try {
            JSONObject p = new JSONObject();
            p.put("e", "m");

            // Example: contact "es" with device "en" takes the task path. Contact "" or device
            // "es" sends directly.
            String contactLang = buddy.getLanguage();
            boolean shouldTranslate = false;
            if (contactLang != null && contactLang.length() != 0) {
                String myLang = app.filters.AppUtils.getLanguageCode();
                if (myLang != null && myLang.length() != 0 && !myLang.equals(contactLang)) {
                    shouldTranslate = true;
                }
            }

            if (shouldTranslate) {
                MatchFlipActivity a = activity;
                String targetLang = buddy.getLanguage();
                // The callback holds this view, the original text and the JSON that so far has
                // only "e" set. Nothing is sent or added to the list in this branch.
                CallbackAdapter cb = new CallbackAdapter(BaseMatchView.this, text, p, 1);
                // The task is queued on AppUtils.executor only when checkConnection returns true
                // for the same callback.
                if (ConnectionState.checkConnection(a, cb)) {
                    AppUtils.executor.execute(new GiftFetchTask(a, targetLang, text, cb, 0));
                }
            } else {
                // Direct path: the "d" encoding matches the static sendMessage, and the text is
                // then echoed into the list as an own message.
                p.put("d", URLEncoder.encode(text, "UTF-8"));
                sendEvent(EventData.wrap(p));
                addMessage(buddy, text, true);
            }

            // Runs after either branch, including when checkConnection returned false. It is
            // skipped only when something above throws.
            editText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean togglePlaceholder() {
        if (placeholderView == null) {
            // Without a placeholder view, the panel is set up instead and true is returned.
            ensureChatPanel();
            return true;
        } else {
            // VISIBLE and INVISIBLE both count as currently shown and become GONE. The return
            // value is the new shown state, so GONE becomes VISIBLE and returns true.
            boolean hidden = placeholderView.getVisibility() != View.GONE;
            if (hidden) {
                placeholderView.setVisibility(View.GONE);
                return false;
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                return true;
            }
        }
    }

    public final boolean toggleGiftPanel() {
        if (chatPanel == null) {
            return false;
        } else {
            // Only VISIBLE is switched off, and it becomes INVISIBLE. GONE or INVISIBLE both
            // become VISIBLE. The return value says whether the panel is visible now, and a null
            // chatPanel gives false.
            if (chatPanel.getVisibility() == View.VISIBLE) {
                chatPanel.setVisibility(View.INVISIBLE);
                return false;
            } else {
                chatPanel.setVisibility(View.VISIBLE);
                return true;
            }
        }
    }

    /**
     * Holds the count label and the container that GiftImage.loadInto draws each gift into.
     */
    static final class GiftViewHolder extends RecyclerView.ViewHolder  {
        final TextView countText;
        final ViewGroup container;

        public GiftViewHolder(View itemView) {
            super(itemView);
            final ImageView iv = itemView.findViewById(R.id.iv);
            countText = itemView.findViewById(R.id.tv);
            container = itemView.findViewById(R.id.container);
        }

    }

    /**
     * Shows the messages of buddy only. After buddy changes, the adapter must be
     * notified, or counts and positions refer to the old list.
     */
    public final class MessageAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private Activity activity;

        public MessageAdapter(final Activity act) {
            activity = act;
            inflater = act.getLayoutInflater();
            // ScrollToBottomListener reads chatList's layout manager in its constructor and casts
            // it to LinearLayoutManager. chatList must therefore already be set with such a
            // manager (a GridLayoutManager also qualifies) before this adapter is built.
            registerAdapterDataObserver(new ScrollToBottomListener(chatList));
        }

        @Override
        public final int getItemCount() {
            // Zero when there is no buddy or no history for its handle.
            if (buddy == null) return 0;
            else {
                final String handle = buddy.handle;
                if (giftsByContact.containsKey(handle))
                    return giftsByContact.get(handle).size();
                return 0;
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MessageViewHolder mvh = (MessageViewHolder) holder;
            if (buddy != null) {
                // Binding only happens for positions below getItemCount, which is 0 when the
                // handle has no list, so the list is non-null here.
                final List<Pair<Boolean, String>> allContactGifts = giftsByContact.get(buddy.handle);
                final Pair<Boolean, String> pair = allContactGifts.get(position);
                // first is true for own messages. They use loadBackground, or the stock unknown
                // avatar when that is null.
                if (pair.first) {
                    Drawable selfAvatar = loadBackground();
                    if (selfAvatar != null) {
                        mvh.avatar.setImageDrawable(selfAvatar);
                    } else {
                        BuddyStore.verifyAppContextB(activity);
                        mvh.avatar.setImageResource(R.drawable.avatar_unknown_default);
                    }
                } else {
                    // Peer messages show the buddy's own avatar.
                    buddy.loadAvatarInto(activity, mvh.avatar);
                }
                // The text goes through buildSpannableText before display instead of being set as
                // plain text.
                mvh.messageText.setText(app.filters.AppUtils.buildSpannableText(activity, pair.second));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.sub_chat_video_msg, parent, false);
            final MessageViewHolder holder = new MessageViewHolder(view);
            return holder;
        }

        /**
         * Keeps the list pinned to its end when data changes and the view was already near the
         * end. Only onChanged is overridden, so only full-refresh notifications trigger it.
         */
        final class ScrollToBottomListener extends RecyclerView.AdapterDataObserver {

            private final RecyclerView recyclerView;
            private final LinearLayoutManager layoutManager;

            public ScrollToBottomListener(RecyclerView recyclerView) {
                this.recyclerView = recyclerView;
                this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }

            @Override
            public final void onChanged() {
                final int count = getItemCount();
                // Example: with 10 items and position 8 as the last visible one, 8 >= 8 scrolls to
                // 9. If the last visible position is 7, the view does not move.
                final int last = layoutManager.findLastVisibleItemPosition();
                // If the list is shown near its end, scroll to the last item
                if (last >= (count - 2))
                    recyclerView.scrollToPosition(count - 1);
            }
        }

    }

    final class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView messageText;

        MessageViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv);
            messageText = view.findViewById(R.id.tv);
        }
    }

    /**
     * Grid of received gifts, one cell per distinct file name with its count. A click opens a
     * profile through onGiftClicked.
     */
    static final class GiftAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final LayoutInflater inflater;
        private final ArrayList<GiftCount> items = new ArrayList<>();
        /**
         * Handed to each loadInto call. Whenever it is invoked, from any thread, it posts a full
         * refresh to the UI thread and ignores any exception from that refresh. The position and
         * data arguments are unused.
         */
        private final UpdateListener updateListener = new UpdateListener() {
            @Override
            public final void onUpdate(int position, Object data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        public GiftAdapter(Activity act) {
            activity = act;
            inflater = LayoutInflater.from(activity);
        }

        public static final void onGiftClicked(GiftAdapter adapter, GiftViewHolder holder) {
            final int position = holder.getAdapterPosition();
            // A click can arrive while the holder has no adapter position, for example during
            // removal. Such a click is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            final GiftImage imageData = adapter.items.get(position).gift;
            final Activity act = adapter.activity;
            // The profile opens only when the adapter's activity is a MatchFlipActivity. Otherwise
            // the click does nothing.
            if (act instanceof MatchFlipActivity) {
                ((MatchFlipActivity)act).showProfile(imageData, false);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GiftViewHolder vh = (GiftViewHolder) holder;
            items.get(position).gift.loadInto(activity, vh.container, updateListener);
            // Locale.ENGLISH keeps the digits ASCII, so a count of 3 shows as "x3".
            vh.countText.setText(String.format(Locale.ENGLISH, "x%d", items.get(position).count));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.sub_video_gift_item, parent, false);
            final GiftViewHolder holder = new GiftViewHolder(v);
            // The listener keeps the holder and reads its position at click time, so it stays
            // correct after items are added or merged.
            v.setOnClickListener(new GiftClickListener(this, holder));
            return holder;
        }

        public final void addGift(GiftImage image) {
            for (GiftCount a : items) {
                // Gifts match by getFileName. Adding file "rose" twice gives one cell with count
                // 2, not two cells.
                if (a.gift.getFileName().equals(image.getFileName())) {
                    a.count++;
                    notifyDataSetChanged();
                    return;
                }
            }
            final GiftCount newItem = new GiftCount();
            newItem.gift = image;
            newItem.count = 1;
            items.add(newItem);
            notifyDataSetChanged();
        }

        public final void clear() {
            // Resets every count, so the next addGift for any file starts again at 1.
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        private static final class GiftCount {
            GiftImage gift;
            int count;
        }

    }

}
