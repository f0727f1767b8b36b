package app.call2;

import quiz.AnswerRecord;
import quiz.Question;

public interface BattleHost {

    BaseChatFragment getController();

    String getId();

    void open();

    void setState(AnswerRecord record);

    void setConfig(Question question);

    /**
     * Takes the listener type declared by BaseChatFragment, the type getController returns.
     */
    void setStateListener(BaseChatFragment.CallListener callListener);

    void onCallHangUp();

    void close();

    void pause();

}
