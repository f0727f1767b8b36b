/*
 * Drives the screen for a two-player quiz round. showQuestion resets the four answer buttons and
 * shows the question, then shows the options and countdown two seconds later. onClick turns a tap
 * into an option index and passes it to the subclass through onAnswerSelected. parseAnswerResult
 * builds an AnswerRecord from a server reply, and showResult draws it by marking choices,
 * animating scores and locking buttons. The fields question, options, selectedIndex, lastScore and
 * showPanel carry state between questions, so showQuestion must run before taps or results for
 * that question are handled.
 */
package app.battle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlevik.plugin.moxi.R;

import java.util.Iterator;

import app.filters.AppUtils;
import live.brainbattle.customview.CountDownTimerView;
import live.brainbattle.customview.ScoreView;
import quiz.AnswerRecord;
import quiz.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onAnswerSelected. The constructor looks up every view by id from the activity,
 * so the activity's content view must already be set or the lookups return null.
 */
public abstract class BaseBattleView implements View.OnClickListener {
    protected final Activity activity;//运行的activity，用于获取context和寻找的子view
    private final TextView tvQuestion;//题干
    private final ScoreView leftScore, rightScore;//双方得分
    private final TextView leftScoreText, rightScoreText;//双方得分文字
    protected final TextView hintButton;//答案错误提示按钮
    protected final Button answerA, answerB, answerC, answerD;//答案选项
    private final CountDownTimerView countdown;//进度条
    private final TextView tvBattleTitle;//题目序号
    private final View battlePanel;//包含答题信息的面板
    protected Question question;//当前题目
    protected String[] options; //题目选项
    /**
     * Holds the option index from question.indexOfOption for the last tap, and is -1 until a tap.
     * showResult uses it when a result carries only one's own answer.
     */
    protected int selectedIndex = -1;//本次选中答案编号
    /**
     * Holds one's own score after the previous result. A partial result compares against it to
     * tell whether one's answer scored, and it is reset to 0 when a battle finishes.
     */
    private int lastScore = 0;//上一次得分
    /**
     * Is set again when a battle finishes, so the next showQuestion shows the panel and zeroes
     * both scores once.
     */
    private boolean showPanel = true;//显示对战面板（包括比分）

    public BaseBattleView(Activity activity, boolean feeEnabled) {
        this.activity = activity;
        battlePanel = activity.findViewById(R.id.battle_panel);

        tvQuestion = activity.findViewById(R.id.tv_question);
        answerA = activity.findViewById(R.id.bt_answer_a);
        answerB = activity.findViewById(R.id.bt_answer_b);
        answerC = activity.findViewById(R.id.bt_answer_c);
        answerD = activity.findViewById(R.id.bt_answer_d);
        answerA.setOnClickListener(this);
        answerB.setOnClickListener(this);
        answerC.setOnClickListener(this);
        answerD.setOnClickListener(this);
        leftScoreText = activity.findViewById(R.id.tv_score_left);
        rightScoreText = activity.findViewById(R.id.tv_score_right);
        leftScore = activity.findViewById(R.id.score_left);
        leftScore.setCompactMax();
        rightScore = activity.findViewById(R.id.score_right);
        rightScore.setCompactMax();

        countdown = activity.findViewById(R.id.countdown_view);
        countdown.setProgressColor(Color.parseColor("#fff15649"));

        tvBattleTitle = activity.findViewById(R.id.tv_battle_title);

        // With the fee feature the hint button gets a 30 dp icon above its text.
        // setCompoundDrawables uses the drawable's own bounds, which is why setBounds is called
        // first. Without the feature hintButton is null, and each use in this class checks for
        // that.
        if (feeEnabled) {
            hintButton = activity.findViewById(R.id.bt_hint_wrong);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.bt_hint_wrong);
            int size = AppUtils.dipToPx(activity, 30);
            drawable.setBounds(0, 0, size, size);
            hintButton.setCompoundDrawables(null, drawable, null, null);
        } else {
            hintButton = null;
        }
    }

    /**
     * Swaps the question-number title for the countdown bar and starts it. showQuestion's delayed
     * task calls it once the options appear.
     */
    static void startCountdown(BaseBattleView view) {
        view.tvBattleTitle.setVisibility(View.GONE);
        view.countdown.setVisibility(View.VISIBLE);
        view.countdown.start();
    }

    /**
     * @param object 服务器返回的对象
     * @param myId   己方id
     * @return AnswerRecord
     * @throws JSONException 如果object未包含id对应的成绩等字段，则抛出
     */
    public static AnswerRecord parseAnswerResult(JSONObject object, String myId) throws JSONException {
        AnswerRecord record = new AnswerRecord(object.getString("qid"));
        Iterator<String> iterator;
        String otherId = object.getString("h");
        // A comma in h means several ids, and both answers are then set to -1, which showResult
        // treats as no choice to mark.
        if (otherId.indexOf(",") != -1) { //h中包含多个id
            record.myAnswer = record.opponentAnswer = -1;
        } else if (object.has("d")) {  //2人都作答了
            // Each entry pairs an id with a choice. The entry matching myId fills myAnswer, and
            // any other entry fills opponentAnswer.
            JSONArray choices = object.getJSONArray("d");// [{"h": "xxx", "d": 2},...]
            for (int i = 0, n = choices.length(); i < n; i++) {
                JSONObject choice = choices.getJSONObject(i);
                if (choice.getString("h").equals(myId))
                    record.myAnswer = choice.getInt("d");
                else
                    record.opponentAnswer = choice.getInt("d");
            }
        } else if (otherId.equals(myId)) { //由自己作答
            record.opponentPending = true;
        }

        JSONObject score = object.getJSONObject("score");
        // Every key other than myId counts as the opponent, so with more than two keys the last
        // one iterated sets opponentScore.
        iterator = score.keys();
        while (iterator.hasNext()) {
            otherId = iterator.next();
            if (otherId.equals(myId))
                record.myScore = score.getInt(otherId);
            else
                record.opponentScore = score.getInt(otherId);
        }

        // correctAnswer keeps its default when "k" is absent; showResult compares it with -1 to
        // pick the partial-result branch.
        if (object.has("k")) {
            record.correctAnswer = object.getInt("k");//服务器返回的对象中可能缺少此字段
        }

        // 缓存BestScore
        if (object.has("end")) {
            // end maps user ids to best-score objects, and only the entry for myId is used. Its
            // star and lv, plus the top-level ts, go to BuddySync.recordBest; the record is then
            // marked finished and the loop stops.
            JSONObject leaders = object.getJSONObject("end");
            iterator = leaders.keys();
            while (iterator.hasNext()) {
                String uid = iterator.next();
                if (myId.equals(uid)) {
                    JSONObject bestScore = leaders.getJSONObject(uid);
                    BuddySync.recordBest(bestScore.getInt("star"),
                            bestScore.getInt("lv"),
                            object.getLong("ts"));
                    record.finished = true;
                    if (object.has("ed")) {
                        // 胜方由服务器指定
                        if (object.getString("ed").equals(myId))
                            record.result = 0;
                        else
                            record.result = 1;
                    } else {
                        // A higher own score sets result 0 (a win) and a lower one 1, as in the
                        // "ed" branch; 2 means a tie.
                        if (record.myScore > record.opponentScore)
                            record.result = 0;
                        else if (record.myScore < record.opponentScore)
                            record.result = 1;
                        else
                            record.result = 2;//平局
                    }
                    break;
                }
            }
        }
        return record;
    }

    /**
     * 创建缩放动画
     */
    private Animation createScaleAnimation() {
        // Scales about the view's centre up to 1.2x. With MirroredInterpolator the 200 ms run
        // reaches 1.2 at 100 ms and returns to 1.0, so the view ends at its normal size.
        Animation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setInterpolator(new MirroredInterpolator(new AccelerateDecelerateInterpolator()));
        return animation;
    }

    /**
     * 应用答案选择样式, 比如, 答对样式, 答错样式
     *
     * @param view       应用样式的控件
     * @param left       左侧图标资源
     * @param right      右侧图标资源
     * @param background 背景资源
     */
    private void applyAnswerStyle(final TextView view, final int left, final int right, final int background) {
        // The tag doubles as state. Null means no result style yet, so the first call plays the
        // pulse and applies the style 250 ms later, just after the 200 ms animation ends. A
        // non-null tag means the style is applied at once.
        Object tag = view.getTag();
        if (tag == null) {
            view.setTag(new int[]{left, right, background});
            view.startAnimation(createScaleAnimation());
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the tag rather than its own arguments. A call made during the pulse
                    // stores new values in the tag, so those values decide the final style.
                    int[] values = (int[]) view.getTag();
                    if (values != null) {
                        applyAnswerStyle(view, values[0], values[1], values[2]);
                    } else {
                        applyAnswerStyle(view, left, right, background);
                    }
                }
            }, 250);
        } else {
            view.setTag(new int[]{left, right, background});
            view.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
            view.setBackgroundResource(background);
            view.setTextColor(activity.getResources().getColor(R.color.tv_battle_answer_result));
        }
    }

    private void showAnswerResult(Button selfView, boolean selfResult, Button otherView, boolean otherResult) {
        int selfResultIcon = selfResult ? R.drawable.img_answer_correct : R.drawable.img_answer_wrong;
        int otherResultIcon = otherResult ? R.drawable.img_answer_correct : R.drawable.img_answer_wrong;
        int selfResultBg = selfResult ? R.drawable.bkg_battle_answer_right : R.drawable.bkg_battle_answer_wrong;
        int otherResultBg = otherResult ? R.drawable.bkg_battle_answer_right : R.drawable.bkg_battle_answer_wrong;
        // When both players picked the same button, it carries both marks: the opponent's icon on
        // the left and one's own on the right. Otherwise one's own mark goes on the right of its
        // button and the opponent's on the left of theirs. A null button, meaning no choice, is
        // skipped.
        if (selfView == otherView) { //双方选择相同答案
            if (selfView != null) {
                applyAnswerStyle(selfView, otherResultIcon, selfResultIcon, selfResultBg);
            }
        } else {
            if (selfView != null) {
                applyAnswerStyle(selfView, 0, selfResultIcon, selfResultBg);
            }
            if (otherView != null) {
                applyAnswerStyle(otherView, otherResultIcon, 0, otherResultBg);
            }
        }
    }

    /**
     * The first argument, which is one's own score when showResult calls this, goes to the
     * right-hand text and bar. The second argument goes to the left-hand ones.
     */
    private void updateScores(int leftScore, int rightScore, boolean withAnimation) {
        this.leftScoreText.setText(String.valueOf(rightScore));
        this.rightScoreText.setText(String.valueOf(leftScore));
        if (withAnimation) {
            // The text pulse and bar animation run only for a side whose target score changes, so
            // repeated results with unchanged scores do not re-animate.
            if (this.leftScore.getTargetScore() != rightScore) {
                this.leftScoreText.startAnimation(createScaleAnimation());
                this.leftScore.animateTo(rightScore);
            }
            if (this.rightScore.getTargetScore() != leftScore) {
                this.rightScoreText.startAnimation(createScaleAnimation());
                this.rightScore.animateTo(leftScore);
            }
        } else {
            this.leftScore.setScore(rightScore);
            this.rightScore.setScore(rightScore);
        }
    }

    /**
     * Maps button positions 0 to 3 to A to D. Any other value, including -1 for no answer, gives
     * null.
     */
    protected final Button getAnswerButton(int i) {
        switch (i) {
            case 0:
                return answerA;
            case 1:
                return answerB;
            case 2:
                return answerC;
            case 3:
                return answerD;
            default:
                return null;
        }
    }

    /**
     * A full result (correctAnswer set) marks both choices and the right answer and locks the
     * buttons; a result without it only updates one's own answer and the scores.
     */
    public final void showResult(AnswerRecord record) {
        if (record.correctAnswer != -1) {
            if (hintButton != null)
                hintButton.setVisibility(View.GONE);
            // With no question shown there is no option list to match against. The method stops
            // after hiding the hint button and also skips the lastScore update.
            if (question == null) {
                return;
            }
            int rightIndex = -1;
            {
                // Finds the correct option by its text among the displayed options, so the button
                // order need not follow the record's numbering. Example: if the text of option k=2
                // is shown in options[0], rightIndex becomes 0.
                String text = question.getOptionText(record.correctAnswer);
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(text)) {
                        rightIndex = i;
                        break;
                    }
                }
            }

            // Turns answer numbers into button positions through getAnswerIndex. A negative number
            // means no answer and yields no button.
            int selfIndex = record.myAnswer < 0 ? -1 : question.getAnswerIndex(record.myAnswer);
            Button selfView = getAnswerButton(selfIndex);
            boolean selfResult = selfIndex == rightIndex;

            int otherIndex = record.opponentAnswer < 0 ? -1 : question.getAnswerIndex(record.opponentAnswer);
            Button otherView = getAnswerButton(otherIndex);
            boolean otherResult = otherIndex == rightIndex;

            showAnswerResult(selfView, selfResult, otherView, otherResult);

            // If neither player was right, the correct button pulses, and ResetAnswerStyleTask
            // paints it as right 200 ms later, once the pulse has ended.
            if (!(selfResult || otherResult)) {   //都没答对
                final Button view = getAnswerButton(question.getAnswerIndex(record.correctAnswer));
                view.startAnimation(createScaleAnimation());
                view.postDelayed(new ResetAnswerStyleTask(this, view), 200);
            }
            updateScores(record.myScore, record.opponentScore, true);
            // Hides the countdown and locks all four buttons; showQuestion re-enables them.
            countdown.setVisibility(View.INVISIBLE);
            answerA.setClickable(false);
            answerB.setClickable(false);
            answerC.setClickable(false);
            answerD.setClickable(false);
        } else { //结果中没有题目序号
            // Marks only one's own choice and infers its correctness from the score rising.
            // Example: lastScore 20 and myScore 40 give a correct mark, while 20 and 20 give a
            // wrong one.
            if (record.opponentPending) {
                Button selfView = getAnswerButton(selectedIndex >= 0 ? question.getAnswerIndex(selectedIndex) : -1);
                showAnswerResult(selfView, lastScore < record.myScore, null, false);
            }
            updateScores(record.myScore, record.opponentScore, true);
        }

        // A finished battle resets lastScore and makes the next showQuestion show the panel again.
        // Otherwise the score is kept for the next partial comparison.
        if (record.finished) {
            lastScore = 0;
            showPanel = true;
        } else {
            lastScore = record.myScore;
        }
    }

    public final void showQuestion(final Question question) {
        final int color = activity.getResources().getColor(R.color.tv_battle_answer_normal);
        // Returns all four buttons to the normal look and clears their tags, so the next
        // applyAnswerStyle pulses before it styles.
        answerA.setCompoundDrawables(null, null, null, null);
        answerA.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        answerA.setTextColor(color);
        answerA.setTag(null);
        answerB.setCompoundDrawables(null, null, null, null);
        answerB.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        answerB.setTextColor(color);
        answerB.setTag(null);
        answerC.setCompoundDrawables(null, null, null, null);
        answerC.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        answerC.setTextColor(color);
        answerC.setTag(null);
        answerD.setCompoundDrawables(null, null, null, null);
        answerD.setBackgroundResource(R.drawable.bkg_battle_answer_normal);
        answerD.setTextColor(color);
        answerD.setTag(null);

        // The panel is shown and the scores zeroed without animation only on a battle's first
        // question or after a finish.
        if (showPanel) {
            battlePanel.setVisibility(View.VISIBLE);
            updateScores(0, 0, false);
            showPanel = false;
        }
        selectedIndex = -1;

        this.question = question;
        tvQuestion.setText(question.text);
        // labels is captured for the delayed task so that it shows this question's options.
        final String[] labels = options = question.getOptions();
        answerA.setVisibility(View.INVISIBLE);
        answerB.setVisibility(View.INVISIBLE);
        answerC.setVisibility(View.INVISIBLE);
        answerD.setVisibility(View.INVISIBLE);
        tvQuestion.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        tvQuestion.setVisibility(View.VISIBLE);
        // Questions numbered below 5 show their number. From 5 on, the title announces the last
        // question and double score.
        if (question.getNumber() < 5) {
            tvBattleTitle.setText(activity.getString(R.string.question_of_no, String.valueOf(question.getNumber())));
        } else {
            tvBattleTitle.setText(activity.getString(R.string.last_question) + "\n" + activity.getString(R.string.double_score));
        }
        tvBattleTitle.setVisibility(View.VISIBLE);

        // After 2 s the hint button, the options and the countdown appear. A and B are always
        // filled. C and D get text, clickability and visibility only with 3 or 4 labels, so with 2
        // options they stay invisible.
        tvQuestion.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintButton != null)
                    hintButton.setVisibility(View.VISIBLE);
                answerA.setText(labels[0]);
                answerB.setText(labels[1]);
                if (labels.length >= 3)
                    answerC.setText(labels[2]);
                if (labels.length >= 4)
                    answerD.setText(labels[3]);
                answerA.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerB.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerC.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerD.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                answerA.setClickable(true);
                answerB.setClickable(true);
                if (labels.length >= 3)
                    answerC.setClickable(true);
                if (labels.length >= 4)
                    answerD.setClickable(true);

                answerA.setVisibility(View.VISIBLE);
                answerB.setVisibility(View.VISIBLE);
                if (labels.length >= 3)
                    answerC.setVisibility(View.VISIBLE);
                if (labels.length >= 4)
                    answerD.setVisibility(View.VISIBLE);
                startCountdown(BaseBattleView.this);
            }
        }, 2000);
    }

    @Override
    public final void onClick(View view) {
        // Each button maps to the question's option index through the text shown on it. A tap on C
        // or D when options has fewer entries throws ArrayIndexOutOfBoundsException, which is
        // caught as IndexOutOfBoundsException, and the tap is ignored.
        int answerIndex = -1;
        try {
            int id = view.getId();
            if (id == R.id.bt_answer_a)
                answerIndex = question.indexOfOption(options[0]);
            else if (id == R.id.bt_answer_b)
                answerIndex = question.indexOfOption(options[1]);
            else if (id == R.id.bt_answer_c)
                answerIndex = question.indexOfOption(options[2]);
            else if (id == R.id.bt_answer_d)
                answerIndex = question.indexOfOption(options[3]);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        if (hintButton != null) {
            hintButton.setVisibility(View.GONE);
        }
        // The tapped button takes the selected look even when answerIndex is -1. Only a found
        // index locks all buttons and reports the answer, so one answer goes out per question.
        view.setBackgroundResource(R.drawable.bkg_battle_answer_sel);
        ((TextView) view).setTextColor(activity.getResources().getColor(R.color.tv_battle_answer_result));
        selectedIndex = answerIndex;
        if (answerIndex != -1) {
            answerA.setClickable(false);
            answerB.setClickable(false);
            answerC.setClickable(false);
            answerD.setClickable(false);
            onAnswerSelected(question.id, answerIndex);
        }
    }

    /**
     * Called after the buttons are locked, with the question id and the option index from
     * indexOfOption.
     */
    abstract void onAnswerSelected(String questionId, int answerIndex);

    /**
     * Runs the delegate forward over the first half and backward over the second, so an animation
     * reaches its end value at the midpoint and comes back. Example: 0.25 and 0.75 both map to
     * delegate(0.5), which is 0.5 for AccelerateDecelerateInterpolator, giving a scale of 1.1.
     */
    private static final class MirroredInterpolator implements Interpolator {
        private final Interpolator delegate;

        MirroredInterpolator(Interpolator delegate) {
            this.delegate = delegate;
        }

        @Override
        public float getInterpolation(float v) {
            if (v < 0.5f) {
                return delegate.getInterpolation(v * 2);
            } else {
                return delegate.getInterpolation((1 - v) * 2);
            }
        }
    }
}
