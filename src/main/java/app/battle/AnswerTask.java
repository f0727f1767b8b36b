/*
 * Handles the answer index delivered for a question, which ChallengeTimer.handleResponse posts
 * onto the timer's handler, and works on the owner's shared round state. It stores the index in
 * selectedIndex2 and scores a local pick that was already made. If the opponent timer has also
 * fired, it settles the round; while one side is still missing, it shows a partial record.
 */
package app.battle;

import android.os.SystemClock;

import quiz.AnswerRecord;
import quiz.Question;

final class AnswerTask
		implements Runnable {

	final Question question;
	final int slot;

	@Override
	public final void run() {
		AnswerRecord answer = new AnswerRecord(question.id);
		owner.selectedIndex2 = slot;
		if (owner.correctIndex != -1) {
			answer.correctAnswer = owner.selectedIndex2;
			if (owner.selectedIndex2 == owner.correctIndex) {
				ChallengeTimer timer2 = owner;
				// Scored by the time since the question was shown, measured when this task runs: 6
				// s gives (20 - 6) * 10 = 140.
				timer2.myScore += timer2.computeScore(SystemClock.uptimeMillis() - owner.startTime);
			}
			answer.myAnswer = owner.correctIndex;
			answer.myScore = owner.myScore;
			answer.opponentScore = owner.opponentScore;
			if (owner.bonusBase != -1) {
				// bonusBase 100 means the opponent answered right, so it copies the index; 50
				// makes it pick a different one.
				int hint = owner.bonusBase == 100 ? owner.selectedIndex2 : ChallengeTimer.pickOtherIndex(owner, owner.selectedIndex2, question.getOptions().length);
				answer.opponentAnswer = hint;
				owner.hintIndex = hint;
				answer.finished = owner.isLastRound();
				if (answer.finished) {
					answer.result = ChallengeTimer.compareScores(owner);
					owner.showResult(answer);
					owner.notifyResult(answer.result);
				} else {
					owner.showResult(answer);
					owner.nextRound();
				}
			} else {
				answer.opponentPending = true;
				owner.showResult(answer);
			}
		} else if (owner.bonusBase != -1) {
			answer.opponentScore = owner.opponentScore;
			answer.myScore = owner.myScore;
			owner.showResult(answer);
		}
	}

	AnswerTask(ChallengeTimer owner, Question quizAnswerMsg, int quizAnswerMsg1) {
		this.owner = owner;
		question = quizAnswerMsg;
		slot = quizAnswerMsg1;
	}
	final ChallengeTimer owner;
}
