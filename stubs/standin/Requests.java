package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store.User;

/**
 * Answers the paths of the app's request classes (app.request, app.api, api, requests), whatever
 * host they name; other paths are answered 404. Result codes: 0 ok, 102 no such user, 103 no session,
 * 120 not enough points or hearts, 194 wrong parameters; for a call invitation (sic), as MoxiActivity
 * shows them: 203 not on the hot list, 204 not online, 205 in a call (shown as "try later").
 */
final class Requests implements HttpHandler {
    /** The prices that the app shows: a gender-filtered match, a hint, recovering the hearts. */
    static final int START_COST = 8, HINT_COST = 100, RECOVER_COST = 100, MAX_HEARTS = 5;
    /** The stars of each stage (lv, 0-based) but the last, as LevelActivity counts them. */
    static final int[] STAGE_STARS = {1, 2, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9, 9, 9, 10, 10, 10};
    /** The paths answered with a session. */
    private static final Set<String> PATHS = Set.of("call", "a_points", "sg", "sic", "startcall", "endcall", "friendend",
            "block", "zanuser", "report", "getfilter", "gp", "hint", "quizanswer", "recover", "hpl", "tls", "sop");
    /** The gifts' prices (the app's gift_price array): gift g-st_N costs GIFT_PRICES[N - 1] points. */
    static final int[] GIFT_PRICES = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000};
    private final Store store;
    private int asked;

    Requests(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> params = StandInServer.params(exchange);
            final JSONObject reply;
            synchronized (store) {
                store.served++;
                reply = answer(path, params);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                StandInServer.reply(exchange, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Decodes "ed" into params with the key of the session that it names, and returns that user. */
    private User decode(Map<String, String> params) throws Exception {
        final String ed = params.get("ed");
        final User plain = params.containsKey("s") ? store.bySession(params.get("s")) : null;
        if (ed == null || ed.isEmpty()) {
            return plain;
        }
        final byte[] data = Base64.getMimeDecoder().decode(ed);
        for (User user : plain != null ? List.of(plain) : new ArrayList<>(store.users.values())) {
            final Cipher rc4 = Cipher.getInstance("RC4");
            rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(user.key.getBytes(StandardCharsets.ISO_8859_1), "RC4"));
            final String text = new String(rc4.doFinal(data), StandardCharsets.ISO_8859_1);
            final Map<String, String> decoded = new LinkedHashMap<>();
            try {
                StandInServer.parse(text, decoded);
            } catch (IllegalArgumentException wrongKey) {
                continue;
            }
            if (plain != null || user.session.equals(decoded.get("s"))) {
                params.putAll(decoded);
                return user;
            }
        }
        return null;
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        final JSONObject reply = new JSONObject().put("r", 0);
        if ("1".equals(p.get("A"))) {
            // Anonymous requests use a key that this stand-in doesn't have.
            return reply.put("r", 103);
        }
        final String name = path.substring(path.lastIndexOf('/') + 1);
        // Requests that need no session.
        switch (name) {
            case "aq1":
                return askQuestion(p, reply);
            case "aq2":
                final JSONObject question = store.question(p.get("d"));
                return question == null ? reply.put("r", 194) : reply.put("d", question.getInt("r"));
            case "lvrank":
                return rankList(reply);
        }
        final User user = decode(p);
        if (user == null) {
            return PATHS.contains(name) ? reply.put("r", 103) : null;
        }
        user.lastSeen = System.currentTimeMillis();
        store.refill(user);
        if (p.containsKey("tz")) {
            // The caller's time zone in half hours (JsonRequest.appendDefaults).
            user.tz = Integer.parseInt(p.get("tz"));
        }
        switch (name) {
            case "call":
                return match(user, p, reply);
            case "a_points":
                if (p.getOrDefault("gt", "").startsWith("g-st_")) {
                    return gift(user, p, reply);
                }
            case "sg":
                return points(user, reply);
            case "sic":
                return invite(user, p, reply);
            case "startcall":
                return startCall(user, p, reply);
            case "endcall":
                return endCall(user, p, reply);
            case "friendend":
                store.leave(user);
                return reply;
            case "block":
                return block(user, p, reply);
            case "zanuser":
                return like(user, p, reply);
            case "report":
                return report(user, p, reply);
            case "getfilter":
                final JSONArray list = new JSONArray();
                for (JSONObject filter : store.filters) {
                    if (String.valueOf(filter.getInt("gt")).equals(p.get("gt"))) {
                        list.put(filter);
                    }
                }
                return reply.put("d", list);
            case "gp":
                final User other = user(p.get("d"));
                if (other == null) {
                    return reply.put("r", 102);
                }
                final JSONObject profile = profile(other, user);
                for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    reply.put(key, profile.get(key));
                }
                return reply.put("d", profile);
            case "hint":
                return hint(user, p, reply);
            case "quizanswer":
                return quizAnswer(user, p, reply);
            case "recover":
                return recover(user, reply);
            case "hpl":
                return reply.put("star", user.stars).put("hp", user.hearts).put("lv", user.level);
            case "tls":
                // The translation service is not rebuilt: the text comes back as it was sent.
                return reply.put("d", p.get("d"));
            case "sop":
                store.ratings.add(new JSONObject(p).put("h", user.id));
                return reply;
        }
        return null;
    }

    /** The user of id, or of the host's bare user id: the plug-in knows "1002" as "sayhi_1002". */
    private User user(String id) {
        return store.users.containsKey(id) ? store.users.get(id) : store.users.get("sayhi_" + id);
    }

    /** The profile of user as viewer sees it: st bit 0 = user likes viewer, bit 1 = viewer likes user. */
    JSONObject profile(User user, User viewer) throws Exception {
        final int st = (viewer != null && viewer.likedBy.contains(user.id) ? 1 : 0)
                | (viewer != null && user.likedBy.contains(viewer.id) ? 2 : 0);
        return new JSONObject().put("h", user.id).put("n", user.name).put("g", user.gender).put("img", user.img)
                .put("ls", user.online ? System.currentTimeMillis() : user.lastSeen).put("ut", 0).put("hob", user.hob)
                .put("tz", user.tz).put("lan", user.lan).put("c", user.country)
                .put("lv", user.level).put("star", user.stars).put("st", st).put("zc", user.likedBy.size())
                .put("z", viewer != null && user.likedBy.contains(viewer.id) ? 1 : 0)
                .put("bk", viewer != null && viewer.blocked.contains(user.id) ? 1 : 0);
    }

    private JSONObject points(User user, JSONObject reply) throws Exception {
        return reply.put("pts", user.points).put("hp", user.hearts).put("ts", store.ts());
    }

    private static boolean fits(User user, int gender, String lan, String region) {
        return (gender != 0 && gender != 1 || user.gender == gender)
                && (lan == null || lan.isEmpty() || lan.equals(user.lan))
                && (region == null || region.isEmpty() || region.equals("region_Global") || region.equals(user.region));
    }

    /**
     * Pairs the caller with a waiting caller that fits its filters (g gender, lan, a region) and
     * whose filters it fits, and sends the waiting one {"e":"aha","k":"matched","d":room,"u":the
     * caller's profile as a string} through the room; else pairs it with a user marked online;
     * else the caller waits in a new room.
     */
    private JSONObject match(User user, Map<String, String> p, JSONObject reply) throws Exception {
        store.leave(user);
        final int gender = p.containsKey("g") ? Integer.parseInt(p.get("g")) : 2;
        final String lan = p.get("lan"), region = p.get("a");
        for (Store.Waiting w : store.waiting) {
            if (fits(w.user, gender, lan, region) && fits(user, w.gender, w.lan, w.region)
                    && !Store.blockedEither(user, w.user)) {
                final String room = w.room;
                store.enter(room, user);
                store.waiting.remove(w);
                store.quiz.rooms.post(room, new JSONObject().put("e", "aha").put("k", "matched").put("d", room)
                        .put("u", profile(user, w.user).toString()));
                return reply.put("d", room).put("u", profile(w.user, user));
            }
        }
        for (User other : store.users.values()) {
            if (other != user && other.online && other.room == null && fits(other, gender, lan, region)
                    && !Store.blockedEither(user, other)) {
                final String room = store.newRoom();
                store.enter(room, user, other);
                return reply.put("d", room).put("u", profile(other, user));
            }
        }
        final String room = store.newRoom();
        store.enter(room, user);
        store.waiting.add(new Store.Waiting(user, room, gender, lan, region));
        return reply.put("d", room);
    }

    /** Invites t to a call: 203 when either blocked the other, 204 when t isn't online, 205 when t is in a call, else both get a room. */
    private JSONObject invite(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final User other = user(p.get("t"));
        if (other != null && Store.blockedEither(user, other)) {
            return reply.put("r", 203);
        }
        if (other == null || !other.online) {
            return reply.put("r", 204);
        }
        if (other.room != null) {
            return reply.put("r", 205);
        }
        final String room = store.newRoom();
        store.enter(room, user, other);
        return reply.put("d", room);
    }

    /**
     * A gift (gt = g-st_N) sent to d: its price is taken from the sender's points, 120 when they
     * are short; d, when in the sender's room, gets {"e":"aha","k":"gift","d":gt,"f":the sender's
     * name,"num":1,"ts"} through the room.
     */
    private JSONObject gift(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final int price = GIFT_PRICES[Integer.parseInt(p.get("gt").substring(5)) - 1];
        if (user.points < price) {
            return points(user, reply.put("r", 120));
        }
        user.points -= price;
        final User other = store.users.get(p.get("d"));
        if (other != null && user.room != null && user.room.equals(other.room)) {
            store.quiz.rooms.post(user.room, other.session, new JSONObject().put("e", "aha").put("k", "gift")
                    .put("d", p.get("gt")).put("f", user.name).put("num", 1).put("ts", store.ts()));
        }
        return points(user, reply);
    }

    /** A call that uses points (k=1) costs START_COST points, a quiz battle (q) one heart. */
    private JSONObject startCall(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final boolean usePoints = "1".equals(p.get("k"));
        final boolean quiz = p.containsKey("q");
        if (usePoints && user.points < START_COST || quiz && user.hearts <= 0) {
            return points(user, reply.put("r", 120));
        }
        if (usePoints) {
            user.points -= START_COST;
        }
        if (quiz) {
            user.hearts--;
            store.quiz.startCall(user, p.get("d"), p.get("lan"));
        }
        return points(user, reply);
    }

    /** Leaves the room; with match data (g) it asks for the next partner at once. */
    private JSONObject endCall(User user, Map<String, String> p, JSONObject reply) throws Exception {
        store.leave(user);
        if (p.containsKey("g")) {
            match(user, p, reply);
        }
        return reply.put("z", new JSONObject().put("star", user.stars).put("lv", user.level)).put("ts", store.ts());
    }

    /** d=0 blocks h, d=1 unblocks. */
    private JSONObject block(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final String target = p.get("h");
        if (!store.users.containsKey(target)) {
            return reply.put("r", 102);
        }
        if ("0".equals(p.get("d"))) {
            user.blocked.add(target);
        } else {
            user.blocked.remove(target);
        }
        return reply.put("j", store.ts());
    }

    private JSONObject like(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final User other = store.users.get(p.get("d"));
        if (other == null) {
            return reply.put("r", 102);
        }
        other.likedBy.add(user.id);
        return reply.put("d", other.likedBy.size());
    }

    private JSONObject report(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final User other = store.users.get(p.get("t"));
        if (other == null) {
            return reply.put("r", 102);
        }
        other.reports.add(user.id + ":" + p.get("gt") + ":" + p.get("d") + ":" + p.get("wd"));
        return reply;
    }

    /** A question in language lan (else English), in turn; without its answer. */
    private JSONObject askQuestion(Map<String, String> p, JSONObject reply) throws Exception {
        final List<JSONObject> list = store.questions(p.get("lan"));
        if (list.isEmpty()) {
            return reply.put("r", 180);
        }
        final JSONObject question = list.get(asked++ % list.size());
        return reply.put("d", new JSONObject().put("qid", question.getString("qid")).put("q", question.getString("q"))
                .put("a", question.getJSONArray("a")));
    }

    /** For HINT_COST points, the index of a wrong option of question q. */
    private JSONObject hint(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final JSONObject question = store.question(p.get("q"));
        if (question == null) {
            return reply.put("r", 194);
        }
        if (user.points < HINT_COST) {
            return points(user, reply.put("r", 120));
        }
        user.points -= HINT_COST;
        final int right = question.getInt("r");
        final int options = question.getJSONArray("a").length();
        int wrong = (int) Math.floorMod(System.nanoTime(), (long) options - 1);
        if (wrong >= right) {
            wrong++;
        }
        return points(user, reply.put("d", wrong));
    }

    /** A right answer (asw) to question q earns a star; the stage's last star leads to the next stage. */
    private JSONObject quizAnswer(User user, Map<String, String> p, JSONObject reply) throws Exception {
        final JSONObject question = store.question(p.get("q"));
        if (question == null || !p.containsKey("asw")) {
            return reply.put("r", 194);
        }
        final boolean right = question.getInt("r") == Integer.parseInt(p.get("asw"));
        if (right && ++user.stars >= (user.level < STAGE_STARS.length ? STAGE_STARS[user.level] : Integer.MAX_VALUE)) {
            user.level++;
            user.stars = 0;
        }
        // after the star: the battle's end event tells the stars and stage that the server holds
        store.quiz.answer(user, p.get("d"), p.get("q"), Integer.parseInt(p.get("asw")));
        return reply.put("d", right ? 1 : 0).put("star", user.stars).put("lv", user.level);
    }

    /** Fills the hearts up again for RECOVER_COST points. */
    private JSONObject recover(User user, JSONObject reply) throws Exception {
        if (user.points < RECOVER_COST) {
            return points(user, reply.put("r", 120));
        }
        user.points -= RECOVER_COST;
        user.hearts = MAX_HEARTS;
        return points(user, reply);
    }

    /** Users by stage (then stars), highest first. */
    private JSONObject rankList(JSONObject reply) throws Exception {
        final List<User> users = new ArrayList<>(store.users.values());
        users.sort((a, b) -> a.level != b.level ? b.level - a.level : b.stars - a.stars);
        final JSONArray list = new JSONArray();
        for (User user : users) {
            list.put(new JSONObject().put("h", user.id).put("lv", user.level).put("star", user.stars));
        }
        return reply.put("d", list);
    }
}
