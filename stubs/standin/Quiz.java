package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store.User;

/**
 * The quiz server's part in a 10s battle room (stand-in). Once both members of a room have
 * started the call (/v1/startcall with q, d = the room), it sends the room {"e":"start"} with
 * each player's hearts ("hp": the time at which they are full again), then ROUNDS questions
 * ({"e":"q", qid, q, a, n}) from the server's data, in the language that the first player to send
 * one ("lan") plays in, else in English. Each answer (/v1/quizanswer) scores points
 * by speed when right (the last round doubles them) and is told to the room ({"e":"answer"}
 * with the scores); once both answered, or the time is up, the answer event carries both
 * choices ("d") and the right one ("k"); after the last round it also carries each player's
 * stars and level ("end") and the winner ("ed", none for a draw).
 */
final class Quiz implements Rooms.Listener {
    static final int ROUNDS = 5;
    static final long FIRST_DELAY_MS = 4000, NEXT_DELAY_MS = 3000, ANSWER_MS = 12000, HEART_MS = 30 * 60 * 1000;

    private static final class Battle {
        final List<User> players = new ArrayList<>();
        final Map<String, Integer> scores = new HashMap<>();
        final Map<String, Integer> choices = new LinkedHashMap<>();
        String lan;
        List<JSONObject> questions;
        JSONObject question;
        int round;
        long askedAt;
        ScheduledFuture<?> next;
    }

    final Rooms rooms;
    private final Store store;
    private final Map<String, Battle> battles = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "standin-quiz");
        thread.setDaemon(true);
        return thread;
    });

    Quiz(StandInServer server) {
        this.rooms = server.rooms;
        this.store = server.store;
        rooms.addListener(this);
    }

    /** The user, playing in language lan (or null), started the battle call in room; the second player starts the battle. */
    synchronized void startCall(User user, String room, String lan) throws Exception {
        final Battle battle = battles.computeIfAbsent(room, r -> new Battle());
        if (battle.round > 0 || battle.players.contains(user)) {
            return;
        }
        battle.players.add(user);
        if (battle.lan == null) {
            battle.lan = lan;
        }
        if (battle.players.size() < 2) {
            return;
        }
        final long now = System.currentTimeMillis();
        final JSONObject hp = new JSONObject();
        for (User player : battle.players) {
            battle.scores.put(player.id, 0);
            hp.put(player.id, store.heartsFull(player));
        }
        battle.questions = store.questions(battle.lan);
        rooms.post(room, new JSONObject().put("e", "start").put("hp", hp).put("ts", now));
        battle.next = timer.schedule(() -> ask(room, battle), FIRST_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void ask(String room, Battle battle) {
        if (battles.get(room) != battle || battle.questions.isEmpty()) {
            return;
        }
        try {
            final JSONObject question = battle.questions.get(battle.round % battle.questions.size());
            battle.round++;
            battle.question = question;
            battle.choices.clear();
            battle.askedAt = System.currentTimeMillis();
            rooms.post(room, new JSONObject().put("e", "q").put("qid", question.getString("qid"))
                    .put("q", question.getString("q")).put("a", question.getJSONArray("a")).put("n", battle.round));
            final int round = battle.round;
            battle.next = timer.schedule(() -> timeUp(room, battle, round), ANSWER_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void timeUp(String room, Battle battle, int round) {
        if (battles.get(room) == battle && battle.round == round) {
            close(room, battle, null);
        }
    }

    /** The user's answer (an option index) to question qid in room. */
    synchronized void answer(User user, String room, String qid, int choice) throws Exception {
        final Battle battle = battles.get(room);
        if (battle == null || battle.question == null || !battle.players.contains(user)
                || !battle.question.getString("qid").equals(qid) || battle.choices.containsKey(user.id)) {
            return;
        }
        battle.choices.put(user.id, choice);
        if (battle.question.getInt("r") == choice) {
            final long seconds = Math.round((System.currentTimeMillis() - battle.askedAt) / 1000.0);
            final int points = (int) Math.max(0, Math.min(200, (20 - seconds) * 10)) * (battle.round == ROUNDS ? 2 : 1);
            battle.scores.merge(user.id, points, Integer::sum);
        }
        if (battle.choices.size() < battle.players.size()) {
            rooms.post(room, new JSONObject().put("e", "answer").put("qid", qid).put("h", user.id)
                    .put("score", new JSONObject(battle.scores)));
        } else {
            battle.next.cancel(false);
            close(room, battle, user);
        }
    }

    private void close(String room, Battle battle, User last) {
        try {
            final JSONArray choices = new JSONArray();
            for (Map.Entry<String, Integer> entry : battle.choices.entrySet()) {
                choices.put(new JSONObject().put("h", entry.getKey()).put("d", entry.getValue()));
            }
            final JSONObject event = new JSONObject().put("e", "answer").put("qid", battle.question.getString("qid"))
                    .put("h", (last != null ? last : battle.players.get(0)).id).put("d", choices)
                    .put("score", new JSONObject(battle.scores)).put("k", battle.question.getInt("r"));
            if (battle.round < ROUNDS) {
                battle.next = timer.schedule(() -> ask(room, battle), NEXT_DELAY_MS, TimeUnit.MILLISECONDS);
            } else {
                battles.remove(room);
                final JSONObject end = new JSONObject();
                User winner = null;
                int best = -1;
                boolean draw = false;
                for (User player : battle.players) {
                    end.put(player.id, new JSONObject().put("star", player.stars).put("lv", player.level));
                    final int score = battle.scores.get(player.id);
                    draw = score == best;
                    if (score > best) {
                        best = score;
                        winner = player;
                    }
                }
                event.put("end", end).put("ts", System.currentTimeMillis());
                if (!draw) {
                    event.put("ed", winner.id);
                }
            }
            rooms.post(room, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A member who leaves ends the battle of the room. */
    @Override
    public synchronized void onRoomMessage(String roomId, String clientId, JSONObject message) {
        if ("leave".equals(message.optString("type"))) {
            final Battle battle = battles.remove(roomId);
            if (battle != null && battle.next != null) {
                battle.next.cancel(false);
            }
        }
    }
}
