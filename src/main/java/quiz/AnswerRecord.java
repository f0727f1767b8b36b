package quiz;

/**
 * The outcome of one question of a quiz battle: both sides' choices and scores, the right answer,
 * and, on the last question, who won. Choices and the right answer are option indexes of the
 * question as sent (not the shuffled button order); -1 means not known.
 */
public final class AnswerRecord {
    public final String questionId;
    public int myAnswer = -1;
    public int opponentAnswer = -1;
    /**
     * Indexes here are in sent order. Question.getAnswerIndex maps one to its shown button.
     */
    public int correctAnswer = -1;
    public int myScore;
    public int opponentScore;
    /**
     * Only one's own answer is known yet; the opponent's is still to come.
     */
    public boolean opponentPending;
    /**
     * result stays -1 until finished is set.
     */
    public boolean finished;
    /**
     * Set when finished: 0 I won, 1 the opponent won, 2 a draw.
     */
    public int result = -1;

    public AnswerRecord(String questionId) {
        this.questionId = questionId;
    }
}
