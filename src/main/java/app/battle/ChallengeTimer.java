/*
 * Runs a five-round quiz duel against a simulated opponent, using one Handler for all timing.
 * requestQuestion fetches each question in the background, and scheduleQuestion shows it and posts
 * the opponent's timed answer plus a 13-second timeout. Each round is settled by whichever of
 * three events comes last: the index passed to AnswerTask, the index passed to onAnswerSelected,
 * or the opponent timer. The shared fields hold -1 until their event happens, and nextRound clears
 * them along with every pending callback.
 */
package app.battle;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import api.QuizLanguageRequest;
import app.filters.AppUtils;
import app.filters.DispatchTask;
import app.recycler.ui.UpdateListener;
import live.aha.chat.SwitchCallback;
import quiz.AnswerRecord;
import quiz.Question;

import java.util.Random;

public final class ChallengeTimer extends BaseBattleView {

	private final UpdateListener listener;
	// opponent answer delay per round; a negative delay means the opponent answers wrong
	private final int[] delays = new int[5];
	int round = 0;
	private Question pendingQuestion = null;
	private boolean questionPending;
	/**
	 * Set from AnswerTask's slot and written to AnswerRecord.correctAnswer; a local pick scores
	 * only when it equals this index.
	 */
	int selectedIndex2 = -1;
	/**
	 * Set to the index passed to onAnswerSelected and written to AnswerRecord.myAnswer; -1 means
	 * there is no local pick yet this round.
	 */
	int correctIndex = -1;
	/**
	 * Stays -1 until the opponent timer fires, then becomes 100 for a right opponent answer
	 * (positive delay) or 50 for a wrong one.
	 */
	int bonusBase = -1;
	/**
	 * The opponent's index: equal to selectedIndex2 for a right answer, otherwise a different
	 * index from pickOtherIndex.
	 */
	int hintIndex = -1;
	long startTime = -1;
	int myScore = 0;
	int opponentScore = 0;

	private final Handler handler = new Handler();

	public ChallengeTimer(
			Activity context,
			UpdateListener updateListener
	) {
		super(context, false);
		this.listener = updateListener;

		initState();
	}

	/**
	 * Shows a question that has already arrived. If none has arrived yet, it sets questionPending
	 * so the question is scheduled as soon as it comes.
	 */
	static void flushPending(ChallengeTimer timer) {
		Question deferredQuestion = timer.pendingQuestion;
		if (deferredQuestion != null) {
			timer.scheduleQuestion(deferredQuestion, timer.round);
			timer.pendingQuestion = null;
		} else {
			timer.questionPending = true;
		}
	}

	private void scheduleQuestion(Question question, int roundNo) {
		startTime = SystemClock.uptimeMillis();
		showQuestion(question);
		// roundNo runs from 1 to 5, so round 1 uses delays[0].
		final int delay = delays[roundNo - 1];

		// Opponent timer: it waits |delay| ms, so a delay of -4200 waits 4.2 s and marks a wrong
		// answer.
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (delay > 0) {
					bonusBase = 100;
				} else {
					bonusBase = 50;
				}
				checkAnswerStateForScheduledQuestion(question, roundNo);
			}

			private void checkAnswerStateForScheduledQuestion(Question question, int roundNo) {
				ChallengeTimer timer = ChallengeTimer.this;
				// The opponent's answer is recorded here only once AnswerTask's index is known;
				// otherwise AnswerTask uses bonusBase later to pick it.
				if (selectedIndex2 != -1) {
					AnswerRecord answer = new AnswerRecord(question.id);
					answer.myScore = myScore;
					// A right opponent answer scores like a local one: a delay of 4600 rounds to 5
					// s and gives 150, or 300 in round 5.
					opponentScore += delay > 0 ? computeScore(delay) : 0;
					answer.opponentScore = opponentScore;
					hintIndex = delay > 0 ? selectedIndex2 : pickOtherIndex(ChallengeTimer.this, selectedIndex2, question.getOptions().length);

					// If the local pick is also in, this timer is the last event and settles the
					// round; otherwise onAnswerSelected settles it later.
					if (correctIndex != -1) {
						answer.myAnswer = correctIndex;
						answer.correctAnswer = selectedIndex2;
						answer.opponentAnswer = hintIndex;
						answer.finished = isLastRound();
						if (answer.finished) {
							answer.result = compareScores(timer);
							showResult(answer);
							notifyResult(answer.result);
						} else {
							showResult(answer);
							nextRound();
						}
					} else {
						showResult(answer);
					}
				}
			}
		}, Math.abs(delay));

		// If the same round is still active after 13 s, with AnswerTask's index known and no local
		// pick, the round is settled without a local answer.
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (round == roundNo) {
					AnswerRecord answer = new AnswerRecord(question.id);
					if (selectedIndex2 != -1) {
						if (correctIndex == -1)
						{
							answer.correctAnswer = selectedIndex2;
							answer.opponentAnswer = hintIndex;
							answer.myScore = myScore;
							answer.opponentScore = opponentScore;
							answer.finished = isLastRound();
							if (answer.finished) {
								answer.result = compareScores(ChallengeTimer.this);
								showResult(answer);
								notifyResult(answer.result);
							} else {
								showResult(answer);
								nextRound();
							}
						}
					}
				}
			}
		}, 13000L);
	}

	/**
	 * Clears the per-round fields and advances round before fetching, so round already names the
	 * new question while the request runs.
	 */
	private void requestQuestion() {
		selectedIndex2 = -1;
		correctIndex = -1;
		bonusBase = -1;
		hintIndex = -1;

		final int roundNo;
		roundNo = ++round;
		UpdateListener requestCallback = new UpdateListener() {
			@Override
			public final void onUpdate(int code, Object result) {
				try {
					if (code == 0 && result != null) {
						final Question question = (Question) result;
						handler.post(new Runnable() {
							@Override
							public final void run() {
								// Until restart or flushPending asks for a question, an arriving
								// one is held in pendingQuestion.
								if (questionPending) {
									scheduleQuestion(question, round);
								} else {
									pendingQuestion = question;
								}

								if (AppUtils.isNetworkConnected(activity)) {
									// Offline, the same SwitchCallback is called at once with code
									// 19235 instead of starting a DispatchTask.
									BuddySync.executor2.execute(new DispatchTask(question.id, new SwitchCallback(ChallengeTimer.this, question, 1)));
								} else {
									new SwitchCallback(ChallengeTimer.this, question, 1).onUpdate(19235, null);

								}
							}
						});
					} else if (code == 180) {
						final int result2 = -1;
						notifyResult(result2);
					} else {
						final int result2 = -2;
						notifyResult(result2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					final int result2 = -2;
					notifyResult(result2);
				}
			}
		};
		if (AppUtils.isNetworkConnected(activity)) {
			BuddySync.executor2.execute(() -> QuizLanguageRequest.execute(activity, requestCallback, roundNo));
		} else {
			requestCallback.onUpdate(19235, null);
		}
	}

	private void initState() {
		myScore = 0;
		opponentScore = 0;
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < delays.length; i++) {
			// Each round's delay is 2000 to 8999 ms, with a random sign.
			delays[i] = (2000 + random.nextInt(7000)) * (random.nextBoolean() ? 1 : -1);
		}

		// Left false, so the first question is held until restart or flushPending asks for it.
		questionPending = false;

		requestQuestion();
	}

	/**
	 * Drops the finished round's pending timers, fetches the next question, and waits 3 s so the
	 * last result stays visible before the new question may appear.
	 */
	final void nextRound() {
		handler.removeCallbacksAndMessages(null);
		questionPending = false;
		requestQuestion();
		handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				flushPending(ChallengeTimer.this);
			}
		}, 3000L);
	}

	/**
	 * Errors -1 and -2 reach the listener at once. A final result (0 win, 1 loss, 2 tie) is
	 * delayed 3 s so the last round can be shown first.
	 */
	final void notifyResult(final int result) {
		if (listener != null) {
			if (result == -2 || result == -1) {
				listener.onUpdate(result, null);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						listener.onUpdate(result, null);
					}
				}, 3000L);
			}
		}
	}

	/**
	 * On code 0 with an Integer result, posts an AnswerTask. Any other code, or a result that
	 * fails the cast or the unboxing, reports -2.
	 */
	public static void handleResponse(ChallengeTimer timer, Question question, int code, Object result) {
		if (code == 0) {
			try {
				final int answerIndex = (Integer) result;
				timer.handler.post(new AnswerTask(timer, question, answerIndex));
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final int result1 = -2;
		timer.notifyResult(result1);
	}

	/**
	 * Draws an index in 0..count-1 and steps one forward, wrapping, if it equals excluded. With
	 * count 4 and excluded 3, a drawn 3 becomes 0.
	 */
	static int pickOtherIndex(ChallengeTimer timer, int excluded, int count) {
		int index = (int) Math.round(Math.random() * (count - 1));
		if (excluded == index) {
			index++;
			index = index % count;
		}
		return index;
	}

	/**
	 * Settles nothing until AnswerTask's index is known, and marks opponentPending while the
	 * opponent timer has not fired.
	 */
	@Override
	protected final void onAnswerSelected(String question, int questionIndex) {
		correctIndex = questionIndex;
		int selectedIndex = selectedIndex2;

		if (selectedIndex == -1) {
			correctIndex = questionIndex;
		} else {
			AnswerRecord answer = new AnswerRecord(question);
			if (questionIndex == selectedIndex) {
				myScore += computeScore(SystemClock.uptimeMillis() - startTime);
			}
			answer.myScore = myScore;
			answer.myAnswer = questionIndex;
			answer.opponentScore = opponentScore;

			if (bonusBase == -1) {
				answer.opponentPending = true;
				showResult(answer);
			} else {
				answer.opponentAnswer = hintIndex;
				answer.correctAnswer = selectedIndex2;
				answer.finished = isLastRound();
				if (answer.finished) {
					answer.result = myScore == opponentScore ? 2
							: myScore < opponentScore ? 1 : 0;
					showResult(answer);
					notifyResult(answer.result);
				} else {
					showResult(answer);
					nextRound();
				}
			}
		}
	}

	/**
	 * Points fall by 10 per rounded second from 200: 3400 ms rounds to 3 s and gives 170, or 340
	 * in the last round. Times over 20.5 s give negative points.
	 */
	final int computeScore(long timeSpent) {
		int score = (20 - Math.round((float) timeSpent / 1000)) * 10;
		score = Math.min(score, 200);
		score *= isLastRound() ? 2 : 1;
		return score;
	}

	final boolean isLastRound() {
		return round >= 5;
	}

	/**
	 * Returns 2 for a tie, 1 when the local score is lower, and 0 when it is higher.
	 */
	static int compareScores(ChallengeTimer timer) {
		return timer.myScore == timer.opponentScore ? 2
				: timer.myScore < timer.opponentScore ? 1 : 0;
	}

	/**
	 * With newRound, the game restarts at round 1 with new delays and zero scores. In either case,
	 * the current question is shown now if it has arrived, or as soon as it does.
	 */
	public final void restart(boolean newRound) {
		if (newRound) {
			round = 0;
			handler.removeCallbacksAndMessages(null);
			initState();
		}

		if (pendingQuestion != null) {
			Question question = pendingQuestion;
			scheduleQuestion(question, round);
			pendingQuestion = null;
		} else {
			questionPending = true;
		}
	}
}
