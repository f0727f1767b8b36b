/*
 * Builds a FrameLayout of player controls: a seek bar, position and duration text, a play/pause
 * image button and previous, next, rewind and fast-forward views, all wired to one listener object
 * of type a. Each refresh method (updatePlayPauseButton, updateNavigation, updateProgress) does
 * nothing unless the view is both visible and attached, and updateAll runs all three when the view
 * is shown or attached. While the player state is neither 1 nor 4, updateProgress reschedules
 * itself, and hideAction is posted after showTimeoutMs; hide and detach remove both runnables.
 * hideAtMs remembers the hide deadline, so a view shown while detached still hides on time once it
 * is attached.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.u;
import com.google.android.exoplayer2.v;

import java.util.Formatter;
import java.util.Locale;

/**
 * A view for controlling {@link ExoPlayer} instances.
 */
public class PlaybackControlView extends FrameLayout {
    private final TextView durationView;
    final TextView positionView;
    private final SeekBar progressBar;
    final ImageButton imageButton;
    final View previousButton;
    final View nextButton;
    final View rewindButton;
    final View fastForwardButton;
    /**
     * May be null; the refresh methods treat null as having no media, but previous, next, rewind
     * and fastForward dereference it directly, and dispatchKeyEvent checks it before calling them.
     */
    ExoPlayer player;
    private final Timeline.Window window;
    /**
     * While true, updateProgress leaves the position text and the primary seek bar progress alone,
     * so an ongoing drag is not overwritten.
     */
    boolean scrubbing;
    private int rewindIncrementMs = 5000;
    private int fastForwardIncrementMs = 15000;
    private int showTimeoutMs = 5000;
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    /**
     * Uptime deadline for hiding the controls; this sentinel value means no hide is pending. It is
     * kept so onAttachedToWindow can apply a deadline that was set while detached.
     */
    private long hideAtMs = -9223372036854775807L;
    /**
     * Posted by updateProgress itself, which forms a refresh loop that runs while playback is
     * active and the view is visible and attached.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public final void run() {
            updateProgress();
        }
    };
    final Runnable hideAction = new Runnable() {
        @Override
        public final void run() {
            hide();
        }
    };
    /**
     * One handler shared by the seek bar and all five buttons.
     */
    private final a componentListener;
    private b visibilityListener;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // XML attributes override the field defaults (5000, 15000 and 5000 ms); a missing
        // attribute keeps its default because the default is passed as the fallback.
        if (attributeSet != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, v.c, 0, 0);
            try {
                rewindIncrementMs = attributes.getInt(v.e, rewindIncrementMs);
                fastForwardIncrementMs = attributes.getInt(v.d, fastForwardIncrementMs);
                showTimeoutMs = attributes.getInt(v.f, showTimeoutMs);
            } finally {
                attributes.recycle();
            }
        }
        this.window = new Timeline.Window();
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        this.componentListener = new a(this, (byte) 0);
        LayoutInflater.from(context).inflate(t.a, this);
        this.durationView = (TextView) findViewById(s.j);
        this.positionView = (TextView) findViewById(s.k);
        this.progressBar = (SeekBar) findViewById(s.c);
        this.progressBar.setOnSeekBarChangeListener(this.componentListener);
        // The seek bar works in thousandths of the duration; progressForPosition and positionValue
        // both scale by 1000.
        this.progressBar.setMax(1000);
        this.imageButton = (ImageButton) findViewById(s.e);
        this.imageButton.setOnClickListener(this.componentListener);
        this.previousButton = findViewById(s.f);
        this.previousButton.setOnClickListener(this.componentListener);
        this.nextButton = findViewById(s.d);
        this.nextButton.setOnClickListener(this.componentListener);
        this.rewindButton = findViewById(s.g);
        this.rewindButton.setOnClickListener(this.componentListener);
        this.fastForwardButton = findViewById(s.b);
        this.fastForwardButton.setOnClickListener(this.componentListener);
    }

    /**
     * When j.u.a_3 is at least 11, a disabled view stays visible but fades to 30% alpha. Otherwise
     * alpha is left untouched and a disabled view is made invisible (4). An enabled view is always
     * set visible (0).
     */
    private static void setButtonEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
        int visibility = 0;
        if (com.google.android.exoplayer2.j.u.a_3 >= 11) {
            view.setAlpha(enabled ? 1.0f : 0.3f);
        } else if (!enabled) {
            visibility = 4;
        }
        view.setVisibility(visibility);
    }

    /**
     * Runs updateNavigation again because a non-positive increment disables the rewind view.
     */
    public final void setRewindIncrementMs(int rewindIncrementMs) {
        this.rewindIncrementMs = rewindIncrementMs;
        updateNavigation();
    }

    public final void setFastForwardIncrementMs(int fastForwardIncrementMs) {
        this.fastForwardIncrementMs = fastForwardIncrementMs;
        updateNavigation();
    }

    public final int getShowTimeoutMs() {
        return this.showTimeoutMs;
    }

    /**
     * Takes effect at the next hideAfterTimeout, and a hide that is already posted keeps its old
     * delay. Zero or a negative value means the controls never hide automatically.
     */
    public final void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * Refreshes everything only on the change to visible, but restarts the hide timer on every
     * call, so repeated activity keeps the controls up.
     */
    public final void show() {
        if (!isVisible()) {
            setVisibility(0);
            if (this.visibilityListener != null) {
                getVisibility();
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    /**
     * Clears both posted runnables and hideAtMs, so attaching the view later does not hide it
     * again.
     */
    public final void hide() {
        if (isVisible()) {
            setVisibility(8);
            if (this.visibilityListener != null) {
                getVisibility();
            }
            removeCallbacks(this.updateProgressAction);
            removeCallbacks(this.hideAction);
            this.hideAtMs = -9223372036854775807L;
        }
    }

    public final boolean isVisible() {
        return getVisibility() == 0;
    }

    /**
     * The deadline is recorded even while detached, and only the post is skipped;
     * onAttachedToWindow posts the time that remains. Example: a 5000 ms timeout at uptime 10000
     * gives hideAtMs 15000.
     */
    final void hideAfterTimeout() {
        removeCallbacks(this.hideAction);
        if (this.showTimeoutMs > 0) {
            this.hideAtMs = SystemClock.uptimeMillis() + ((long) this.showTimeoutMs);
            if (isAttachedToWindow()) {
                postDelayed(this.hideAction, (long) this.showTimeoutMs);
                return;
            }
            return;
        }
        this.hideAtMs = -9223372036854775807L;
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateNavigation();
        updateProgress();
    }

    final void updatePlayPauseButton() {
        if (!isVisible() || !isAttachedToWindow()) {
            return;
        }
        // A null player shows the same u.b / r.b state as a player whose b() is false.
        if (this.player == null || !this.player.b()) {
            this.imageButton.setContentDescription(getResources().getString(u.b));
            this.imageButton.setImageResource(r.b);
            return;
        }
        this.imageButton.setContentDescription(getResources().getString(u.a));
        this.imageButton.setImageResource(r.a);
    }

    final void updateNavigation() {
        if (!isVisible() || !isAttachedToWindow()) {
            return;
        }
        // With no player or no timeline, every flag stays false, so all navigation views and the
        // seek bar are disabled.
        Timeline timeline = this.player != null ? this.player.f() : null;
        boolean isSeekable = false;
        boolean enablePrevious = false;
        boolean enableNext = false;
        if (timeline != null) {
            int currentWindowIndex = this.player.g();
            timeline.a(currentWindowIndex, this.window);
            isSeekable = this.window.d;
            // Previous is enabled when an earlier window exists, when the current window is
            // seekable, or when window.e is false.
            enablePrevious = currentWindowIndex > 0 || isSeekable || !this.window.e;
            enableNext = currentWindowIndex < 0 || this.window.e;
        }
        setButtonEnabled(enablePrevious, this.previousButton);
        setButtonEnabled(enableNext, this.nextButton);
        // Rewind and fast forward also need a positive increment.
        setButtonEnabled(this.fastForwardIncrementMs > 0 && isSeekable, this.fastForwardButton);
        setButtonEnabled(this.rewindIncrementMs > 0 && isSeekable, this.rewindButton);
        this.progressBar.setEnabled(isSeekable);
    }

    final void updateProgress() {
        if (!isVisible() || !isAttachedToWindow()) {
            return;
        }
        // Without a player both values read as 0 and are formatted as 00:00.
        long duration = this.player != null ? this.player.h() : 0;
        long position = this.player != null ? this.player.i() : 0;
        this.durationView.setText(formatTime(duration));
        if (!this.scrubbing) {
            this.positionView.setText(formatTime(position));
        }
        if (!this.scrubbing) {
            this.progressBar.setProgress(progressForPosition(position));
        }
        this.progressBar.setSecondaryProgress(progressForPosition(this.player != null ? this.player.j() : 0));
        // Any pending refresh is cleared before deciding whether to post a new one, so at most one
        // refresh is queued at a time.
        removeCallbacks(this.updateProgressAction);
        int playbackState = this.player == null ? 1 : this.player.a();
        // States 1 and 4 end the loop; any other state schedules the next refresh.
        if (!(playbackState == 1 || playbackState == 4)) {
            long delayMs = 1000;
            // When player.b() is true and the state is 3, the next refresh lines up with the next
            // whole second of the position, so the text ticks on time. A gap under 200 ms is
            // pushed one more second. Example: position 12850 gives 150, which becomes 1150;
            // position 12300 gives 700. Otherwise the refresh runs every 1000 ms.
            if (this.player.b() && playbackState == 3) {
                long untilNextSecond = 1000 - (position % 1000);
                if (untilNextSecond < 200) {
                    untilNextSecond += 1000;
                }
                delayMs = untilNextSecond;
            }
            postDelayed(this.updateProgressAction, delayMs);
        }

    }

    /**
     * Rounds to the nearest second, then prints H:MM:SS for an hour or more and MM:SS otherwise.
     * Example: 3725400 ms becomes 3725 s and prints 1:02:05; 59600 ms becomes 60 s and prints
     * 01:00. The unset sentinel prints 00:00.
     */
    private String formatTime(long timeMs) {
        if (timeMs == -9223372036854775807L) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The length is reset first because formatter appends to the shared formatBuilder;
        // toString copies the text before the builder is reused.
        this.formatBuilder.setLength(0);
        return hours > 0 ? this.formatter.format("%d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}).toString() : this.formatter.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}).toString();
    }

    /**
     * Scales position to 0..1000 of the duration; an unset or zero duration gives 0 and avoids
     * dividing by zero. Example: 30000 of 120000 ms gives 250.
     */
    private int progressForPosition(long position) {
        long duration = this.player == null ? -9223372036854775807L : this.player.h();
        return (duration == -9223372036854775807L || duration == 0) ? 0 : (int) ((position * 1000) / duration);
    }

    /**
     * When an earlier window exists and either the position is at most 3000 ms or window.e is true
     * while window.d is false, it calls player.a with windowIndex - 1; otherwise it calls player.a
     * with 0L.
     */
    final void previous() {
        Timeline timeline = this.player.f();
        if (!(timeline == null)) {
            int windowIndex = this.player.g();
            timeline.a(windowIndex, this.window);
            if (windowIndex > 0 && (this.player.i() <= 3000 || (this.window.e && !this.window.d))) {
                this.player.a(windowIndex - 1);
            } else {
                this.player.a(0L);
            }
        }
    }

    /**
     * Does nothing when the player has no timeline.
     */
    final void next() {
        Timeline timeline = this.player.f();
        if (!(timeline == null)) {
            int windowIndex = this.player.g();
            if (windowIndex < 0) {
                this.player.a(windowIndex + 1);
            } else if (timeline.a(windowIndex, this.window).e) {
                this.player.c();
            }
        }
    }

    /**
     * The target is clamped at 0. Example: position 3000 with an increment of 5000 passes 0.
     */
    final void rewind() {
        if (this.rewindIncrementMs > 0) {
            this.player.a(Math.max(this.player.i() - ((long) this.rewindIncrementMs), 0));
        }
    }

    /**
     * The target is clamped to the value read as the duration. Example: position 100000, increment
     * 15000 and duration 110000 pass 110000.
     */
    final void fastForward() {
        if (this.fastForwardIncrementMs > 0) {
            this.player.a(Math.min(this.player.i() + ((long) this.fastForwardIncrementMs), this.player.h()));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies a deadline recorded while detached: if it has passed, the view hides now;
        // otherwise the remaining time is posted. Example: hideAtMs 15000 at uptime 12000 posts
        // 3000 ms.
        if (this.hideAtMs != -9223372036854775807L) {
            long uptimeMillis = this.hideAtMs - SystemClock.uptimeMillis();
            if (uptimeMillis <= 0) {
                hide();
            } else {
                postDelayed(this.hideAction, uptimeMillis);
            }
        }
        // Refreshes here because updates were skipped while detached; this also restarts the
        // progress loop.
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed so neither fires on a detached view; hideAtMs is kept so the
        // timer can resume on the next attach.
        removeCallbacks(this.updateProgressAction);
        removeCallbacks(this.hideAction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key-down actions (0) are handled, and only while a player exists; key-up events and
        // the no-player case use the default dispatch.
        if (this.player == null || keyEvent.getAction() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Each handled key also calls show, which restarts the hide timer; unknown keys return
        // false and leave the controls unchanged.
        switch (keyEvent.getKeyCode()) {
            case 21:
            case 89:
                rewind();
                break;
            case 22:
            case 90:
                fastForward();
                break;
            case 85:
                // Passes the negation of player.b() to player.a.
                this.player.a(this.player.b() ^ true);
                break;
            case 87:
                next();
                break;
            case 88:
                previous();
                break;
            case 126:
                this.player.a(true);
                break;
            case 127:
                this.player.a(false);
                break;
            default:
                return false;
        }
        show();
        return true;
    }

    // Maps a seek bar progress value (0..1000) to a playback position.
    private long positionValue(int progress) {
        long duration = this.player == null ? -9223372036854775807L : this.player.h();
        return duration == -9223372036854775807L ? 0 : ((duration * progress) / 1000);
    }
}
