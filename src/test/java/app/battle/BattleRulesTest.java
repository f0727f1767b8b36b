/*
 * Feeds hand-written answer events to BaseBattleView.parseAnswerResult and checks the AnswerRecord
 * built for the player ME. It then checks that a parsed Question keeps a mapping between its
 * shuffled shown options and their original indexes.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import quiz.AnswerRecord;
import quiz.Question;

/** The rules the battle screen rests on: reading the quiz server's answer events, and the shown order of options. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {
    private static final String ME = "sayhi_1";

    @Test
    public void answerEventsGiveChoicesScoresAndTheWinner() throws Exception {
        // With only h naming ME and no d list, the opponent is still pending, there is no correct
        // answer yet (-1), and myScore 170 comes from score.
        AnswerRecord mine = BaseBattleView.parseAnswerResult(new JSONObject(
                "{qid:q1,h:sayhi_1,score:{sayhi_1:170,sayhi_2:0}}"), ME);
        assertTrue(mine.opponentPending);
        assertEquals(-1, mine.correctAnswer);
        assertEquals(170, mine.myScore);

        // Both answers are in d (ME chose 2, the other 0), k gives the correct answer 2, and with
        // no ed or end the battle is not finished.
        AnswerRecord both = BaseBattleView.parseAnswerResult(new JSONObject(
                "{qid:q1,h:sayhi_2,d:[{h:sayhi_1,d:2},{h:sayhi_2,d:0}],score:{sayhi_1:170,sayhi_2:90},k:2}"), ME);
        assertEquals(2, both.myAnswer);
        assertEquals(0, both.opponentAnswer);
        assertEquals(2, both.correctAnswer);
        assertEquals(90, both.opponentScore);
        assertFalse(both.finished);

        String end = ",end:{sayhi_1:{star:4,lv:1},sayhi_2:{star:9,lv:2}},ts:" + System.currentTimeMillis();
        // Each finishing event carries end, with star and lv per player, and ts at the current
        // time; ed names the winner, giving result 0 for ME, 1 for the other player and 2 when
        // absent.
        AnswerRecord won = BaseBattleView.parseAnswerResult(new JSONObject(
                "{qid:q5,h:sayhi_2,score:{sayhi_1:10,sayhi_2:300},k:1,ed:sayhi_1" + end + "}"), ME);
        assertTrue(won.finished);
        assertEquals(0, won.result);
        // After the finished event, BuddySync gives slot 4, the star value sent for ME, and stage
        // text "2".
        assertEquals(4, BuddySync.getBestSlot());
        assertEquals("2", BuddySync.getBestStageText());
        AnswerRecord lost = BaseBattleView.parseAnswerResult(new JSONObject(
                "{qid:q5,h:sayhi_2,score:{sayhi_1:10,sayhi_2:300},k:1,ed:sayhi_2" + end + "}"), ME);
        assertEquals(1, lost.result);
        AnswerRecord draw = BaseBattleView.parseAnswerResult(new JSONObject(
                "{qid:q5,h:sayhi_2,score:{sayhi_1:300,sayhi_2:300},k:1" + end + "}"), ME);
        assertEquals(2, draw.result);
    }

    @Test
    public void questionShowsShuffledOptionsButIsAnsweredByTheirIndex() throws Exception {
        Question q = Question.parse(new JSONObject("{qid:q1,q:'Which?',a:[A,B,C,D],n:3}"));
        assertEquals(3, q.getNumber());
        // prepare() shuffles getOptions(); getAnswerIndex(i) is where original option i is shown,
        // and indexOfOption maps its text back to i.
        q.prepare();
        String[] shown = q.getOptions();
        String[] sorted = shown.clone();
        Arrays.sort(sorted);
        assertEquals(Arrays.asList("A", "B", "C", "D"), Arrays.asList(sorted));
        for (int i = 0; i < 4; i++) {
            assertEquals(q.getOptionText(i), shown[q.getAnswerIndex(i)]);
            assertEquals(i, q.indexOfOption(q.getOptionText(i)));
        }
        // An object with none of the question fields parses to null.
        assertNull(Question.fromJson(new JSONObject("{r:180}"), 1));
    }
}
