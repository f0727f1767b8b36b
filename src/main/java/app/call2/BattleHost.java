package app.call2;

import quiz.AnswerRecord;
import quiz.Question;

public interface BattleHost {

    BaseChatFragment getChat();

    String getChannelId();

    void onConnected();

    void onAnswer(AnswerRecord record);

    void onQuestion(Question question);

    /**
     * Takes the listener type declared by BaseChatFragment, the type getChat returns.
     */
    void setCallListener(BaseChatFragment.CallListener callListener);

    void onCallHangUp();

    void onBattleStart();

    void onMatchStart();

}
