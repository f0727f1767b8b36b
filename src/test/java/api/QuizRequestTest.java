/*
 * Robolectric tests of the hint and answer requests, checking reply codes and the user record that
 * the StandIn rule keeps for sayhi_1001. The asserts run right after each execute call, so they
 * rely on the callback having run before it returns.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class QuizRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Slot 0 takes the reply code and slot 1 its info; each callback overwrites both.
     */
    private final Object[] reply = new Object[2];

    private void hint(String questionId) {
        HintRequest.execute(RuntimeEnvironment.getApplication(), questionId, (code, info) -> {
            reply[0] = code;
            reply[1] = info;
        });
    }

    @Test
    public void hintAnswersWrongOption() {
        hint("q1");
        assertEquals(0, reply[0]);
        assertNotEquals(1, reply[1]);
        assertEquals(0, standIn.user("sayhi_1001").points);
    }

    @Test
    public void hintWithoutPointsAnswersNoOption() {
        // With points set to 2, the hint answers code 120 and info -1.
        standIn.user("sayhi_1001").points = 2;
        hint("q1");
        assertEquals(120, reply[0]);
        assertEquals(-1, reply[1]);
    }

    @Test
    public void rightAnswerEarnsStar() {
        final Context context = RuntimeEnvironment.getApplication();
        // the last star of stage 2 (three stars) leads to stage 3
        standIn.user("sayhi_1001").stars = 2;
        final Object[] question = new Object[1];
        QuizLanguageRequest.execute(context, (code, info) -> question[0] = info, 1);
        final String id = ((quiz.Question) question[0]).id;
        final int[] right = {-1};
        // right[0] is read on the next line, so this callback must have run by then; its info is
        // the option index.
        DayPointRequest.execute(id, (code, info) -> right[0] = (Integer) info);
        QuizAnswerRequest.execute(context, "room1", id, right[0], (code, info) -> reply[0] = code);
        assertEquals(0, reply[0]);
        assertEquals(3, standIn.user("sayhi_1001").level);
        assertEquals(0, standIn.user("sayhi_1001").stars);
    }
}
