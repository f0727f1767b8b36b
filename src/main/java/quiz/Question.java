package quiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One quiz question: {"qid": id, "q": text, "a": [options], "n": number 1..5}. The options keep
 * the order sent (their indexes are what is answered); getOptions gives the order shown, which
 * prepare shuffles.
 */
public final class Question {
    public final String id;
    public final String text;
    private final String[] options;
    private String[] shown;
    private final int number;

    private Question(String id, String text, String[] options, int number) {
        this.id = id;
        this.text = text;
        this.options = options;
        // shown starts as a copy in sent order, so getOptions is usable before prepare.
        this.shown = options.clone();
        this.number = number;
    }

    public static Question parse(JSONObject o) throws JSONException {
        // A missing "n" makes this question number 1.
        return parse(o, o.optInt("n", 1));
    }

    private static Question parse(JSONObject o, int number) throws JSONException {
        JSONArray a = o.getJSONArray("a");
        String[] options = new String[a.length()];
        for (int i = 0; i < options.length; i++) options[i] = a.getString(i);
        return new Question(o.getString("qid"), o.getString("q"), options, number);
    }

    /**
     * The question of round roundNo in a /v1/aq1 response ("d"); null when the response has none.
     */
    public static Question fromJson(JSONObject response, int roundNo) throws JSONException {
        if (response == null || !response.has("d")) return null;
        // roundNo replaces any "n" in the payload.
        return parse(response.getJSONObject("d"), roundNo);
    }

    public final void prepare() {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, options);
        // Each call reshuffles, so shown positions from an earlier call no longer hold.
        Collections.shuffle(list);
        shown = list.toArray(new String[0]);
    }

    public final String[] getOptions() {
        // Returns the array itself, not a copy.
        return shown;
    }

    public final String getOptionText(int index) {
        // index is in sent order, not shown order.
        return options[index];
    }

    /**
     * The position shown of the option with the given index.
     */
    public final int getAnswerIndex(int index) {
        for (int i = 0; i < shown.length; i++) {
            // Matches by text. With options [A,B,C] shown as [C,A,B], index 0 gives 1. If two
            // options share a text, the first shown one is returned.
            if (shown[i].equals(options[index])) return i;
        }
        return -1;
    }

    public final int indexOfOption(String option) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(option)) return i;
        }
        // -1 when no option has that text.
        return -1;
    }

    public final int getNumber() {
        return number;
    }
}
