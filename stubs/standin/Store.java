package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the stand-in server holds: users with points, hearts, stars and levels, their blocks,
 * likes and reports, quiz questions with their right answers, filters, ratings and match rooms.
 * Seeded from data.json; changed only by the requests.
 */
public final class Store {
    public static final class User {
        public String id, session, key, name, img, lan, region, country;
        /** The hobbies as the app reads them: {"d":[indexes]}, or empty. */
        public String hob;
        /** level: the 0-based stage; stars: the stars within it. */
        public int gender, points, hearts, stars, level, tz;
        /** Since when the hearts refill: one comes back each Quiz.HEART_MS while they are not full. */
        public long heartsSince;
        /** Marked online in the data file: always ready to be matched. */
        public boolean online;
        public long lastSeen;
        public final Set<String> blocked = new HashSet<>();
        public final Set<String> likedBy = new HashSet<>();
        public final List<String> reports = new ArrayList<>();
        /** The room this user is in, or null. */
        public String room;
    }

    /** A caller that waits in its room for a partner, with the filters it asked for. */
    public static final class Waiting {
        public final User user;
        public final String room;
        public final int gender;
        public final String lan, region;

        Waiting(User user, String room, int gender, String lan, String region) {
            this.user = user;
            this.room = room;
            this.gender = gender;
            this.lan = lan;
            this.region = region;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<JSONObject> questions = new ArrayList<>();
    public final List<JSONObject> filters = new ArrayList<>();
    public final List<JSONObject> ratings = new ArrayList<>();
    public final List<Waiting> waiting = new ArrayList<>();
    /** room id -> ids of the users in it. */
    public final Map<String, List<String>> rooms = new HashMap<>();
    /** Requests answered so far. */
    public int served;
    /** The quiz battles (set by StandInServer); told of battle calls and answers. */
    Quiz quiz;
    private long lastTs;
    private int lastRoom;

    static Store load() {
        final Store store = new Store();
        final File file = new File(System.getProperty("standin.data", "stubs/standin"), "data.json");
        try {
            final JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            final JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                final JSONObject u = users.getJSONObject(i);
                final User user = new User();
                user.id = u.getString("h");
                user.session = u.getString("s");
                user.key = u.getString("key");
                user.name = u.getString("n");
                user.img = u.optString("img");
                user.hob = u.has("hob") ? new JSONObject().put("d", u.getJSONArray("hob")).toString() : "";
                user.gender = u.getInt("g");
                user.lan = u.getString("lan");
                user.region = u.getString("a");
                user.country = u.optString("c");
                user.points = u.getInt("pts");
                user.hearts = u.getInt("hp");
                user.stars = u.getInt("star");
                user.level = u.getInt("lv");
                user.online = u.optBoolean("online");
                user.lastSeen = user.heartsSince = System.currentTimeMillis();
                store.users.put(user.id, user);
            }
            final JSONArray questions = data.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                store.questions.add(questions.getJSONObject(i));
            }
            final JSONArray filters = data.getJSONArray("filters");
            for (int i = 0; i < filters.length(); i++) {
                store.filters.add(filters.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + file.getAbsolutePath(), e);
        }
        return store;
    }

    public synchronized User bySession(String session) {
        for (User user : users.values()) {
            if (user.session.equals(session)) {
                return user;
            }
        }
        return null;
    }

    public synchronized JSONObject question(String qid) {
        for (JSONObject question : questions) {
            if (question.optString("qid").equals(qid)) {
                return question;
            }
        }
        return null;
    }

    /** The questions in language lan, else the English ones. */
    public synchronized List<JSONObject> questions(String lan) {
        final List<JSONObject> list = new ArrayList<>();
        for (String language : new String[]{lan, "en"}) {
            for (JSONObject question : questions) {
                if (question.optString("lan").equals(language)) {
                    list.add(question);
                }
            }
            if (!list.isEmpty()) {
                break;
            }
        }
        return list;
    }

    /** Gives the user back a heart for each Quiz.HEART_MS since heartsSince; full hearts keep the clock at now. */
    public synchronized void refill(User user) {
        final long now = System.currentTimeMillis();
        final long back = (now - user.heartsSince) / Quiz.HEART_MS;
        if (user.hearts >= Requests.MAX_HEARTS) {
            user.heartsSince = now;
        } else if (back > 0) {
            user.hearts = (int) Math.min(Requests.MAX_HEARTS, user.hearts + back);
            user.heartsSince += back * Quiz.HEART_MS;
        }
    }

    /** When the user's hearts are full again (the app shows the wait for the next one from it). */
    public synchronized long heartsFull(User user) {
        return user.heartsSince + Math.max(0, Requests.MAX_HEARTS - user.hearts) * Quiz.HEART_MS;
    }

    /** A time stamp that grows with every change, so that clients keep the newest value. */
    public synchronized long ts() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    public synchronized String newRoom() {
        return "room" + (++lastRoom);
    }

    /** Puts the users in room (leaving any room they were in). */
    public synchronized void enter(String room, User... members) {
        final List<String> ids = rooms.computeIfAbsent(room, r -> new ArrayList<>());
        for (User user : members) {
            leave(user);
            user.room = room;
            ids.add(user.id);
        }
    }

    public synchronized void leave(User user) {
        if (user.room != null) {
            final List<String> ids = rooms.get(user.room);
            if (ids != null) {
                ids.remove(user.id);
                if (ids.isEmpty()) {
                    rooms.remove(user.room);
                }
            }
            user.room = null;
        }
        waiting.removeIf(w -> w.user == user);
    }

    public static boolean blockedEither(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }
}
