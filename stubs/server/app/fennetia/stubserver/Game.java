// Stand-in for the app's game server: what it holds (users, sessions, balances, friends, combats, contests, treasure
// chests, cash-outs, read from data.json beside this file at start) and how it answers each endpoint. Every answer is
// a JSON object with "status": "SUCCESS", or "FAILED" when the user, a code, a question or the coins do not fit.
package app.fennetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class Game {
    public record Reply(JsonObject json, String sid) {}

    public static final class User {
        public int uid, coin, gem, totalChances, usedChances, gender, age, levelScore, combatScore, combatCorrect;
        public float dollar;
        public String code, username, password, nickname, facebookId, twitterId, twitterToken, adid, gameToken;
        public boolean bot;
        long refillAt, doubleUntil;
        int playing, questionIndex, correctInLevel, lastRewardCoin, userInfo, spins;
        public final Map<String, String> extras = new LinkedHashMap<>();
        public final Map<Integer, Integer> levelStatus = new HashMap<>();
        public final Set<Integer> friends = new LinkedHashSet<>();
        final Set<String> usedCodes = new LinkedHashSet<>();
        final Set<LocalDate> loginDays = new LinkedHashSet<>();
        final Map<LocalDate, Integer> refillsUsed = new HashMap<>();
        public final List<JsonObject> mails = new ArrayList<>();
        public final List<JsonObject> cashOuts = new ArrayList<>();
        final int[] chestRemain = new int[3];
        final Map<Integer, Contest> contests = new LinkedHashMap<>();
    }

    static final class Contest {
        int index, correct;
        boolean finished;
        final Map<Integer, String> answers = new HashMap<>();
    }

    static final class Side {
        int answered, correct, entries;
        double time;
        long sentAt;
    }

    static final class Combat {
        int id;
        User challenger, defender;
        boolean consume, ended;
        long createdAt;
        final Map<User, Side> sides = new HashMap<>();
    }

    public final JsonObject data = StubServer.readData();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<Integer, Combat> combats = new LinkedHashMap<>();
    private final String base;
    private int nextUid = 1, nextCombat = 1, nextCashOut = 1;

    Game(String base) {
        this.base = base;
        for (JsonElement e : data.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            User bot = new User();
            bot.bot = true;
            bot.uid = p.get("uid").getAsInt();
            bot.code = p.get("user_code").getAsString();
            bot.nickname = p.get("nickname").getAsString();
            bot.levelScore = p.get("level_score").getAsInt();
            bot.combatScore = p.get("combat_score").getAsInt();
            bot.combatCorrect = p.get("combat_correct").getAsInt();
            users.put(bot.uid, bot);
        }
    }

    /** Builds a JSON object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "SUCCESS");
        return o;
    }

    static JsonObject failed(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "FAILED");
        return o;
    }

    private static int intField(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(f.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String pic(String name) {
        return base + "img/" + name + ".png";
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private JsonObject level(int id) {
        for (JsonElement e : data.getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject contestData(int id) {
        for (JsonElement e : data.getAsJsonArray("contests")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject question(int id) {
        for (JsonElement l : data.getAsJsonArray("levels")) {
            for (JsonElement q : l.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsInt() == id) return q.getAsJsonObject();
            }
        }
        return null;
    }

    private static String rightChoice(JsonObject q) {
        return q.getAsJsonArray("choices").get(q.get("answer").getAsInt()).getAsString();
    }

    private int start(String key) {
        return data.getAsJsonObject("start").get(key).getAsInt();
    }

    private User newUser() {
        User u = new User();
        u.uid = nextUid++;
        u.code = "FT" + (100000 + u.uid);
        u.nickname = "Guest" + u.uid;
        u.coin = start("coin");
        u.gem = start("gem");
        u.dollar = data.getAsJsonObject("start").get("dollar").getAsFloat();
        u.totalChances = start("total_chances");
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            u.levelStatus.put(l.get("id").getAsInt(), l.get("purchase_coin").getAsInt() > 0 ? 0 : 1);
        }
        for (JsonElement e : data.getAsJsonArray("mails")) u.mails.add(e.getAsJsonObject().deepCopy());
        JsonArray chests = data.getAsJsonArray("treasures");
        for (int c = 0; c < 3; c++) u.chestRemain[c] = chests.get(c).getAsJsonObject().get("unlock_quiz").getAsInt();
        users.put(u.uid, u);
        return u;
    }

    private String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        u.loginDays.add(LocalDate.now());
        return sid;
    }

    // Lives come back one per refill period after they are used.
    private void refill(User u) {
        long period = start("refill_period") * 1000L, now = System.currentTimeMillis();
        if (u.usedChances == 0) u.refillAt = now + period;
        while (u.usedChances > 0 && now >= u.refillAt) {
            u.usedChances--;
            u.refillAt += period;
        }
    }

    private JsonObject balances(User u) {
        refill(u);
        return obj("coin", u.coin, "gem", u.gem, "entry", u.gem, "dollar", u.dollar,
                "used_chances", u.usedChances, "total_chances", u.totalChances, "limited_chances", start("total_chances"),
                "remain_refill_time", u.usedChances > 0 ? (int) ((u.refillAt - System.currentTimeMillis()) / 1000) : 0,
                "refill_period", start("refill_period"), "remain_refill_chances_count", refillsLeft(u));
    }

    // The refills (a rewarded video with vid_type 0) that the player has left today of start's daily_refills.
    private int refillsLeft(User u) {
        return start("daily_refills") - u.refillsUsed.getOrDefault(LocalDate.now(), 0);
    }

    private JsonArray treasures(User u) {
        JsonArray list = new JsonArray();
        int ongoing = -1;
        for (int c = 0; c < 3; c++) if (ongoing < 0 && u.chestRemain[c] > 0) ongoing = c;
        for (int c = 0; c < 3; c++) {
            list.add(obj("type", c, "status", u.chestRemain[c] == 0 ? 3 : c == ongoing ? 1 : 0,
                    "unlock_quiz_ongoing", c == ongoing, "unlock_quiz_remain", u.chestRemain[c],
                    "unlock_quiz", data.getAsJsonArray("treasures").get(c).getAsJsonObject().get("unlock_quiz"),
                    "resId", obj("image", pic("chest_" + c), "openImage", pic("chest_" + c + "_open"))));
        }
        return list;
    }

    // A level of data.json may also set picture_type, is_daily_quiz and event.
    private JsonArray levels(User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int id = l.get("id").getAsInt(), status = u.levelStatus.get(id);
            String category = "";
            for (JsonElement c : data.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").equals(l.get("level_category_id"))) category = c.getAsJsonObject().get("name").getAsString();
            }
            list.add(obj("id", id, "name", l.get("name"), "nick_name", l.get("name"), "picture", pic(l.get("picture").getAsString()),
                    "picture_type", l.has("picture_type") ? l.get("picture_type") : 0, "level_category_id", l.get("level_category_id"), "level_category_name", category,
                    "level_type", l.get("level_type"), "status", status, "purchase_coin", l.get("purchase_coin"),
                    "reward_coin", l.get("reward_coin"), "reward_gem", l.get("reward_gem"), "reward_entry", l.get("reward_gem"),
                    "reward_dollar", l.get("reward_dollar"), "total_question_num", l.getAsJsonArray("questions").size(),
                    "is_daily_quiz", l.has("is_daily_quiz") && l.get("is_daily_quiz").getAsBoolean(), "is_event", l.has("event"), "event", l.get("event"), "done", status == -1, "playable", status != 0));
        }
        return list;
    }

    private JsonObject dailyQuiz(User u) {
        JsonObject d = data.getAsJsonObject("daily_quiz");
        int total = d.get("total").getAsInt(), coins = 0, gems = 0;
        for (JsonElement c : d.getAsJsonArray("reward_coin_list")) coins += c.getAsInt();
        for (JsonElement g : d.getAsJsonArray("reward_gem_list")) gems += g.getAsInt();
        int answered = 0;
        for (int status : u.levelStatus.values()) if (status == -1) answered++;
        return obj("total", total, "answered", Math.min(answered, total), "reward_coin_list", d.get("reward_coin_list"),
                "reward_gem_list", d.get("reward_gem_list"), "reward_entry_list", d.get("reward_gem_list"),
                "total_reward_coin", coins, "total_reward_gem", gems, "total_reward_entry", gems);
    }

    private JsonObject contestBean(User u) {
        JsonArray all = data.getAsJsonArray("contests");
        if (all.size() == 0) return null;
        JsonObject c = all.get(0).getAsJsonObject();
        int id = c.get("id").getAsInt();
        return obj("id", id, "total_quiz", c.getAsJsonArray("questions").size(), "prize_type", c.get("prize_type"),
                "remain_start_time", c.get("start_seconds"), "remain_enter_time", c.get("enter_seconds"),
                "remain_end_time", c.get("end_seconds"), "picture_locked", pic(c.get("picture_locked").getAsString()),
                "start_time", System.currentTimeMillis() / 1000, "enter_time", System.currentTimeMillis() / 1000,
                "has_purchased", u.contests.containsKey(id), "purchase_coin", c.get("purchase_coin"), "total_prize", c.get("total_prize"));
    }

    private JsonObject quizBean(User u) {
        JsonObject q = balances(u);
        long doubled = Math.max(0, (u.doubleUntil - System.currentTimeMillis()) / 1000);
        q.add("double_reward", obj("remain_time", (int) doubled, "is_doubled", doubled > 0));
        q.addProperty("special_reward_pic", pic(data.get("special_reward_pic").getAsString()));
        q.add("cash_out", obj("minimum", data.get("cash_out_minimum")));
        q.add("daily_quiz", data.has("daily_quiz") ? dailyQuiz(u) : null);
        q.add("contest", contestBean(u));
        q.add("levels", levels(u));
        JsonArray mails = new JsonArray();
        for (JsonObject m : u.mails) mails.add(obj("id", m.get("id"), "title", m.get("title"), "content", m.get("content"),
                "coin", m.get("coin"), "gem", m.get("gem"), "entry", m.get("gem"), "dollar", m.get("dollar")));
        q.add("mail_list", mails);
        q.add("treasure_chest", treasures(u));
        JsonObject invitation = null;
        for (Combat c : combats.values()) {
            if (!c.ended && c.defender == u && c.sides.get(u).answered == 0) {
                JsonObject cd = data.getAsJsonObject("combat");
                invitation = obj("friend_nickname", c.challenger.nickname, "remain_time", remainTime(c),
                        "participate_entries", cd.get("participate_entries"), "winner_entries", cd.get("winner_entries"),
                        "winner_total_entries", cd.get("winner_entries"));
            }
        }
        q.addProperty("new_combats", invitation != null);
        q.add("combat_invitation", invitation);
        return q;
    }

    private JsonArray loginPics() {
        JsonArray pics = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("continuous_login_days_pic")) pics.add(pic(p.getAsString()));
        return pics;
    }

    private int continuousDays(User u) {
        int days = 0;
        for (LocalDate d = LocalDate.now(); u.loginDays.contains(d); d = d.minusDays(1)) days++;
        return days;
    }

    private JsonObject promotion(User u) {
        for (JsonElement e : data.getAsJsonArray("promotion_codes")) {
            JsonObject p = e.getAsJsonObject();
            if (!u.usedCodes.contains(p.get("promotion_code").getAsString())) {
                return obj("available", true, "promotion_code", p.get("promotion_code"), "available_code_id", p.get("available_code_id"),
                        "earnings", obj("gem", p.get("gem"), "entry", p.get("gem"), "dollar", p.get("dollar")));
            }
        }
        return null;
    }

    /** The register / login answer (UserRegisterV4Result, UserLoginV4Result and the Facebook and Twitter logins). */
    private JsonObject loginPayload(User u) {
        refill(u);
        int days = continuousDays(u);
        return ok("uid", u.uid, "username", u.username, "password", u.password, "nickname", u.nickname,
                "avatar_picture", pic("avatar_" + u.uid), "current_point", u.levelScore, "user_code", u.code,
                "is_in_jp_server", false, "is_in_jp_config", false, "promotion_code", promotion(u), "success_updated", false,
                "gems_store_open", data.getAsJsonObject("gems_store").get("open"), "gems_store_equipments",
                base + data.getAsJsonObject("gems_store").get("page").getAsString(), "gems_store_pre_string", "", "gems_store_post_string", "",
                "user_info_needed", false, "user_info_button", "", "user_info_string", "", "user_info_img", "",
                "ad_info", obj("impressions", 0, "clicks", 0, "ctr", 0.0, "last_500_ctr", 0.0),
                "strings", data.get("strings"), "drawables", new JsonArray(), "forms", new JsonArray(), "configs", data.get("configs"),
                "in_app_docs_urls", new JsonArray(), "ccr_configs", new JsonArray(), "stinky_tanner_configs", new JsonArray(),
                "continuous_login_days", days, "discontinuous_login_days", 0,
                "continuous_login_completed", days >= data.getAsJsonArray("continuous_login_days_pic").size(),
                "continuous_login_days_pic", loginPics(), "utm_medium_needed", u.extras.getOrDefault("utm_medium", "").isEmpty(),
                "refill_period", start("refill_period"), "remain_refill_time", balances(u).get("remain_refill_time"),
                "group", data.get("group"), "quiz", quizBean(u));
    }

    private User byLogin(String username, String password) {
        for (User u : users.values()) {
            if (!u.bot && u.username != null && u.username.equals(username) && u.password.equals(password)) return u;
        }
        return null;
    }

    private User byCode(String code) {
        for (User u : users.values()) if (u.code.equals(code)) return u;
        return null;
    }

    /**
     * Answers one game-server request: path without the leading "/", form fields, session id from the cookie. A country
     * of base_urls in data.json has its own server, a path under this one holding the same accounts.
     */
    public synchronized Reply handle(String path, Map<String, String> f, String sid) {
        JsonObject urls = data.getAsJsonObject("base_urls");
        for (JsonElement prefix : urls.asMap().values()) {
            if (path.startsWith(prefix.getAsString())) path = path.substring(prefix.getAsString().length());
        }
        if (path.equals("server_list.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("countries")) {
                list.add(obj("country_code", c, "base_url", base + (urls.has(c.getAsString()) ? urls.get(c.getAsString()).getAsString() : "")));
            }
            return new Reply(ok("list", list, "default", data.get("default_country"), "defaultX", data.get("default_country"),
                    "announcement_url", base + "announcement"), null);
        }
        if (path.equals("announcement")) {
            JsonObject update = data.getAsJsonObject("update");
            int version = intField(f, "version_code");
            JsonElement a = data.get("announcement");
            if (a.isJsonObject()) {
                a = a.deepCopy();
                a.getAsJsonObject().addProperty("image", pic(a.getAsJsonObject().get("image").getAsString()));
            }
            return new Reply(ok("forced_update", version < update.get("forced_below_version").getAsInt(),
                    "optional_update", version < update.get("optional_below_version").getAsInt(), "announcement", a), null);
        }
        if (path.equals("user/register_v4")) {
            User u = newUser();
            u.username = "user" + u.uid;
            u.password = UUID.randomUUID().toString().substring(0, 8);
            for (String key : new String[] {"utm_campaign", "utm_source", "utm_medium"}) {
                if (f.containsKey(key)) u.extras.put(key, f.get(key));
            }
            return new Reply(loginPayload(u), newSession(u));
        }
        if (path.equals("user/login_v4")) {
            User u = byLogin(f.get("username"), f.get("password"));
            return u == null ? new Reply(failed(), null) : new Reply(loginPayload(u), newSession(u));
        }
        if (path.equals("user/facebook_login_v4") || path.equals("user/twitter_login_v4")) {
            boolean fb = path.startsWith("user/facebook");
            String id = f.get(fb ? "facebook_id" : "twitter_id"), token = f.get(fb ? "facebook_token" : "twitter_token");
            if (id == null || id.isEmpty() || token == null || token.isEmpty()) return new Reply(failed(), null);
            User u = null;
            for (User x : users.values()) if (id.equals(fb ? x.facebookId : x.twitterId)) u = x;
            if (u == null) {
                u = newUser();
                if (fb) u.facebookId = id; else u.twitterId = id;
            }
            if (!fb) u.twitterToken = token;
            return new Reply(loginPayload(u), newSession(u));
        }
        if (path.equals("giveaways_center/connect_game")) {
            User u = byLogin(f.get("username"), f.get("password"));
            if (u == null) return new Reply(failed(), null);
            u.gameToken = f.get("token");
            return new Reply(ok(), null);
        }
        User u = sid == null ? null : sessions.get(sid);
        if (u == null) return new Reply(failed("message", "not logged in"), null);
        return new Reply(handleUser(u, path, f), null);
    }

    private JsonObject handleUser(User u, String path, Map<String, String> f) {
        switch (path) {
            case "user/update_adid": u.adid = f.get("adid"); return ok();
            case "user/set_extra": u.extras.put(f.get("key"), f.get("value")); return ok();
            case "user/update_utm_medium":
                for (String key : new String[] {"utm_campaign", "utm_source", "utm_medium"}) {
                    if (f.containsKey(key)) u.extras.put(key, f.get(key));
                }
                return ok();
            case "log/send": case "rewarded_video/back_interstitial_log": case "rewarded_video/back_banner_log":
            case "rewarded_video/ccr_log_v2":
                return ok();
            case "giveaways_center/get_gems_num": return ok("gems", u.gem);
            case "quiz/get_leaderboard": return leaderboard(u, intField(f, "leaderboard_type"), intField(f, "leaderboard_class"));
            case "user/get_friends_list": return friends(u, ok("user_code", u.code));
            case "user/add_friend": {
                User friend = byCode(f.getOrDefault("friend_user_code", ""));
                if (friend == null || friend == u) return failed();
                u.friends.add(friend.uid);
                friend.friends.add(u.uid);
                return friends(u, ok());
            }
            case "quiz/start_combat": return startCombat(u, intField(f, "friend_id"), intField(f, "combat_id"));
            case "quiz/submit_combat_answer": return combatAnswer(u, combats.get(intField(f, "combat_id")), intField(f, "question_id"), f.get("choice"));
            case "quiz/get_combat_result": {
                Combat c = combats.get(intField(f, "combat_id"));
                if (c == null || !c.sides.containsKey(u)) return failed();
                return ok("quiz", balances(u), "final_result", c.ended ? combatResult(c, u) : null, "friend_nickname", other(c, u).nickname);
            }
            case "quiz/start_contest": return startContest(u, intField(f, "contest_id"));
            case "quiz/submit_contest_answer": return contestAnswer(u, intField(f, "contest_id"), intField(f, "question_id"), f.get("choice"));
            case "quiz/get_contest_statistics": return contestStatistics(u, intField(f, "contest_id"), intField(f, "question_id"));
            case "quiz/get_contest_history": return contestHistory(u, intField(f, "start"));
            case "quiz/open_treasure_chest": return openTreasure(u, intField(f, "chest_type"), intField(f, "treasure_bag_index"));
            case "free_gift/enter_user_promotion_code": {
                String code = f.getOrDefault("promotion_code", "");
                for (JsonElement e : data.getAsJsonArray("promotion_codes")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("promotion_code").getAsString().equals(code) && p.get("available_code_id").getAsInt() == intField(f, "available_code_id")
                            && u.usedCodes.add(code)) {
                        u.gem += p.get("gem").getAsInt();
                        u.dollar += p.get("dollar").getAsFloat();
                        return ok("user_items", obj("gem", u.gem, "entry", u.gem, "dollar", u.dollar));
                    }
                }
                return failed();
            }
            case "quiz/purchase_level": {
                JsonObject l = level(intField(f, "level_id"));
                if (l == null || u.levelStatus.get(l.get("id").getAsInt()) != 0 || u.coin < l.get("purchase_coin").getAsInt()) return failed();
                u.coin -= l.get("purchase_coin").getAsInt();
                u.levelStatus.put(l.get("id").getAsInt(), 1);
                return ok("quiz", quizBean(u));
            }
            case "quiz/read_mail": {
                for (JsonObject m : u.mails) {
                    if (m.get("id").getAsInt() == intField(f, "mail_id")) {
                        u.mails.remove(m);
                        u.coin += m.get("coin").getAsInt();
                        u.gem += m.get("gem").getAsInt();
                        u.dollar += m.get("dollar").getAsFloat();
                        return ok("coin", u.coin, "gem", u.gem, "entry", u.gem, "dollar", u.dollar);
                    }
                }
                return failed();
            }
            case "quiz/start_quiz": {
                JsonObject l = level(intField(f, "level_id"));
                refill(u);
                if (l == null || l.getAsJsonArray("questions").size() == 0 || u.levelStatus.get(l.get("id").getAsInt()) == 0
                        || u.usedChances >= u.totalChances) return failed("quiz", balances(u));
                u.usedChances++;
                u.playing = l.get("id").getAsInt();
                u.questionIndex = 0;
                u.correctInLevel = 0;
                u.lastRewardCoin = 0;
                return ok("question", nextQuestion(u, l));
            }
            case "quiz/submit_answer": return quizAnswer(u, intField(f, "level_id"), intField(f, "question_id"), f.get("choice"));
            case "rewarded_video/back_rewarded_video_log": {
                int type = intField(f, "vid_type");
                if (type == 0 && refillsLeft(u) > 0) {
                    u.usedChances = Math.max(0, u.usedChances - 1);
                    u.refillsUsed.merge(LocalDate.now(), 1, Integer::sum);
                }
                if (type == 1) u.coin += u.lastRewardCoin;
                if (type == 2) u.doubleUntil = System.currentTimeMillis() + data.get("double_reward_seconds").getAsInt() * 1000L;
                if (type == 4) {
                    // The spin wheel lands on its slices in turn: [bonus questions, ratio]; a slice without questions gives ratio gems.
                    JsonArray slice = data.getAsJsonArray("wheel").get(u.spins++ % 4).getAsJsonArray();
                    int gem = slice.get(0).getAsInt() > 0 ? 0 : slice.get(1).getAsInt();
                    u.gem += gem;
                    return ok("vid_type", type, "question_num", slice.get(0), "ratio", slice.get(1), "entry", gem, "quiz", quizBean(u));
                }
                return ok("vid_type", type, "quiz", quizBean(u));
            }
            case "quiz/cash_out": {
                int num = intField(f, "cash_out_num");
                if (num < data.get("cash_out_minimum").getAsInt() || num > u.dollar) return failed();
                u.dollar -= num;
                JsonObject entry = obj("id", nextCashOut++, "cash_out_num", num, "cash_out_time", now("yyyy-MM-dd HH:mm:ss"), "status", 0, "reply", "");
                for (String key : new String[] {"full_name", "street_address", "phone", "zip", "mail"}) entry.addProperty(key, f.getOrDefault(key, ""));
                u.cashOuts.add(entry);
                return ok("quiz_items", obj("coin", u.coin, "dollar", u.dollar, "entry", u.gem, "gem", u.gem));
            }
            case "quiz/get_cash_out_history": {
                JsonArray list = new JsonArray();
                for (JsonObject c : u.cashOuts) list.add(c);
                return ok("cash_out_history", list);
            }
            case "quiz/update_cash_out_shipping_address":
                for (JsonObject c : u.cashOuts) {
                    if (c.get("id").getAsInt() == intField(f, "cash_out_history_id")) {
                        for (String key : new String[] {"full_name", "street_address", "phone", "zip", "mail"}) c.addProperty(key, f.getOrDefault(key, ""));
                        return ok();
                    }
                }
                return failed();
            case "user/get_basic_information_v2":
                return ok("uid", u.uid, "user_code", u.code, "nickname", u.nickname, "gender", u.gender, "age", u.age,
                        "avatar_picture", pic("avatar_" + u.uid), "twitter_id", u.twitterId, "facebook_id", u.facebookId);
            case "user/set_basic_information": {
                String nickname = f.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty() || nickname.length() > 20) return failed("errors", obj("bad_nickname", "bad nickname", "duplicated_nickname", false));
                for (User x : users.values()) {
                    if (x != u && x.nickname.equals(nickname)) return failed("errors", obj("bad_nickname", null, "duplicated_nickname", true));
                }
                u.nickname = nickname;
                u.gender = intField(f, "gender");
                u.age = intField(f, "age");
                return ok("nickname", u.nickname, "avatar_picture", pic("avatar_" + u.uid), "errors", null);
            }
            case "user/get_available_themes": {
                JsonArray themes = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("themes")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("available", u.levelScore >= t.get("unlock_score").getAsInt());
                    themes.add(t);
                }
                return ok("themes", themes);
            }
            case "user/twitter_connect_v4":
                u.twitterToken = f.get("oauth_token");
                u.twitterId = "tw_" + f.get("oauth_token");
                return ok("uid", u.uid, "nickname", u.nickname, "twitter_id", u.twitterId, "twitter_token", u.twitterToken,
                        "avatar", pic("avatar_" + u.uid), "continuous_login_days", continuousDays(u), "discontinuous_login_days", 0,
                        "continuous_login_completed", continuousDays(u) >= 4, "continuous_login_days_pic", loginPics(),
                        "remain_refill_time", balances(u).get("remain_refill_time"));
            case "user/facebook_connect_v4":
                u.facebookId = "fb_" + f.get("access_token");
                return ok("uid", u.uid, "nickname", u.nickname, "facebook_id", u.facebookId);
            case "user/facebook_check": {
                boolean known = false;
                for (User x : users.values()) known |= ("fb_" + f.get("access_token")).equals(x.facebookId);
                return ok("is_connected", known);
            }
            case "user/check_user_info": return ok("reply_string", u.userInfo == intField(f, "user_info") ? data.get("user_info_reply") : "");
            case "user/update_user_info": u.userInfo = intField(f, "user_info"); return ok();
            case "compete/check": case "compete/get_list": case "qa/get_list": case "config/get_remote_button_configs":
                return ok("list", new JsonArray(), "configs", new JsonArray());
            default: return failed("message", "unknown endpoint " + path);
        }
    }

    // A level's question may also set question_type (the grid kinds) and picture.
    private JsonObject nextQuestion(User u, JsonObject l) {
        JsonArray qs = l.getAsJsonArray("questions");
        JsonObject q = qs.get(u.questionIndex).getAsJsonObject();
        return obj("level_id", l.get("id"), "level_type", l.get("level_type"), "question_type", q.has("question_type") ? q.get("question_type") : 0,
                "question_id", q.get("id"), "question", q.get("question"), "question_pic", q.has("picture") ? pic(q.get("picture").getAsString()) : "", "choices", q.get("choices"), "answer", q.get("answer"),
                "current_question_index", u.questionIndex + 1, "total_question_num", qs.size(),
                "time_allowed", data.getAsJsonObject("combat").get("time_allowed"), "time_remain", data.getAsJsonObject("combat").get("time_allowed"),
                "quiz", balances(u));
    }

    private static JsonObject ok(JsonObject o) {
        o.addProperty("status", "SUCCESS");
        return o;
    }

    private JsonObject quizAnswer(User u, int levelId, int questionId, String choice) {
        JsonObject l = level(levelId);
        if (l == null || u.playing != levelId || u.questionIndex >= l.getAsJsonArray("questions").size()) return failed();
        JsonObject q = l.getAsJsonArray("questions").get(u.questionIndex).getAsJsonObject();
        if (q.get("id").getAsInt() != questionId) return failed();
        boolean right = rightChoice(q).equals(choice);
        int total = l.getAsJsonArray("questions").size();
        if (right) {
            int coin = l.get("reward_coin").getAsInt() * (u.doubleUntil > System.currentTimeMillis() ? 2 : 1);
            u.coin += coin;
            u.lastRewardCoin += coin;
            u.correctInLevel++;
            u.levelScore++;
        }
        u.questionIndex++;
        boolean finished = u.questionIndex == total, passed = finished && u.correctInLevel == total;
        if (finished) {
            u.playing = 0;
            for (int c = 0; c < 3; c++) {
                if (u.chestRemain[c] > 0) {
                    u.chestRemain[c]--;
                    break;
                }
            }
        }
        if (passed) {
            u.levelStatus.put(levelId, -1);
            u.gem += l.get("reward_gem").getAsInt();
            u.dollar += l.get("reward_dollar").getAsFloat();
        }
        return ok("correct_count", u.correctInLevel, "reward_coin", finished ? u.lastRewardCoin : 0,
                "question", finished ? null : nextQuestion(u, l), "wheel", passed ? data.get("wheel") : null, "quiz", quizBean(u));
    }

    private JsonObject player(User x, int rank, int score, User viewer) {
        return obj("rank", rank, "nickname", x.nickname, "score", score, "challengable", x != viewer, "user_id", x.uid, "consume_chances", true);
    }

    // Today and this week (types 0 and 10) rank the scores held now; yesterday and last week (1 and 11) are empty.
    private JsonObject leaderboard(User u, int type, int boardClass) {
        List<User> ranked = new ArrayList<>();
        if (type == 0 || type == 10) {
            for (User x : users.values()) if ((boardClass == 0 ? x.levelScore : x.combatScore) > 0) ranked.add(x);
        }
        ranked.sort(Comparator.comparingInt((User x) -> boardClass == 0 ? x.levelScore : x.combatScore).reversed());
        JsonArray leaders = new JsonArray();
        for (int r = 0; r < ranked.size(); r++) {
            User x = ranked.get(r);
            leaders.add(player(x, r + 1, boardClass == 0 ? x.levelScore : x.combatScore, u));
        }
        int mine = ranked.indexOf(u);
        JsonObject higher = mine > 0 ? leaders.get(mine - 1).getAsJsonObject() : mine < 0 && !ranked.isEmpty() ? leaders.get(ranked.size() - 1).getAsJsonObject() : null;
        return ok("leaders", leaders, "higher_ranked_user", higher,
                "current_user", mine >= 0 ? leaders.get(mine) : player(u, 0, 0, u), "last_update_time", now("yyyy-MM-dd HH:mm"));
    }

    private static User other(Combat c, User u) {
        return c.challenger == u ? c.defender : c.challenger;
    }

    private int remainTime(Combat c) {
        return (int) Math.max(0, data.getAsJsonObject("combat").get("deadline_seconds").getAsInt() - (System.currentTimeMillis() - c.createdAt) / 1000);
    }

    private JsonObject combatData(User u, User friend, Combat c) {
        int wins = 0, looses = 0;
        for (Combat x : combats.values()) {
            if (x.ended && x.sides.containsKey(u) && x.sides.containsKey(friend)) {
                if (winner(x) == u) wins++; else looses++;
            }
        }
        return obj("challenger_id", c == null ? u.uid : c.challenger.uid, "combat_id", c == null ? 0 : c.id,
                "combat_status", c == null || !c.ended ? 0 : 1, "consume_chances", c == null || c.consume,
                "defender_id", c == null ? friend.uid : c.defender.uid, "friend_id", friend.uid, "friend_nickname", friend.nickname,
                "looses", looses, "wins", wins, "remain_time", c == null ? null : (float) remainTime(c),
                "user_finished", c != null && c.sides.get(u).answered == questionsPerCombat());
    }

    private JsonObject friends(User u, JsonObject answer) {
        JsonArray combatList = new JsonArray(), others = new JsonArray();
        Set<Integer> inCombat = new LinkedHashSet<>();
        for (Combat c : combats.values()) {
            if (c.sides.containsKey(u)) {
                combatList.add(combatData(u, other(c, u), c));
                if (!c.ended) inCombat.add(other(c, u).uid);
            }
        }
        for (int friend : u.friends) if (!inCombat.contains(friend)) others.add(combatData(u, users.get(friend), null));
        JsonObject cd = data.getAsJsonObject("combat");
        answer.add("combat_list", combatList);
        answer.add("other_friend_list", others);
        answer.add("participate_entries", cd.get("participate_entries"));
        answer.add("winner_entries", cd.get("winner_entries"));
        answer.addProperty("total_question_num", questionsPerCombat());
        return answer;
    }

    private int questionsPerCombat() {
        return data.getAsJsonObject("combat").getAsJsonArray("questions").size();
    }

    // fail_code: 1 the friend has had as many combats in the last day as combat "daily_limit" in data.json (if set),
    // 2 the combat's time is up, 3 no lives left; 0 (server error) for an unknown friend or combat.
    private JsonObject startCombat(User u, int friendId, int combatId) {
        Combat c;
        if (combatId == 0) {
            User friend = users.get(friendId);
            refill(u);
            if (friend == null || friend == u) return failed("fail_code", 0, "quiz", balances(u));
            int today = 0;
            for (Combat x : combats.values()) if (x.sides.containsKey(friend) && System.currentTimeMillis() - x.createdAt < 86400000L) today++;
            JsonElement limit = data.getAsJsonObject("combat").get("daily_limit");
            if (limit != null && today >= limit.getAsInt()) return failed("fail_code", 1, "quiz", balances(u));
            if (u.usedChances >= u.totalChances) return failed("fail_code", 3, "quiz", balances(u));
            u.usedChances++;
            c = new Combat();
            c.id = nextCombat++;
            c.challenger = u;
            c.defender = friend;
            c.consume = true;
            c.createdAt = System.currentTimeMillis();
            c.sides.put(u, new Side());
            Side theirs = new Side();
            if (friend.bot) {
                theirs.answered = questionsPerCombat();
                theirs.correct = Math.min(friend.combatCorrect, theirs.answered);
                theirs.time = 4.0 * theirs.answered;
            }
            c.sides.put(friend, theirs);
            combats.put(c.id, c);
        } else {
            c = combats.get(combatId);
            if (c == null || !c.sides.containsKey(u) || c.sides.get(u).answered >= questionsPerCombat()) return failed("fail_code", 0, "quiz", balances(u));
            if (remainTime(c) == 0) return failed("fail_code", 2, "quiz", balances(u));
        }
        Side mine = c.sides.get(u);
        mine.sentAt = System.currentTimeMillis();
        JsonObject q = combatQuestion(mine.answered);
        int timeAllowed = data.getAsJsonObject("combat").get("time_allowed").getAsInt();
        return ok("fail_code", 0, "combat_id", c.id, "level_id", 0, "question_id", q.get("id"),
                "level_type", q.has("level_type") ? q.get("level_type") : 0, "question_type", q.has("question_type") ? q.get("question_type") : 0,
                "question", q.get("question"), "question_pic", q.has("question_pic") ? pic(q.get("question_pic").getAsString()) : "", "choices", q.get("choices"), "answer", q.get("answer"),
                "current_question_index", mine.answered + 1, "total_question_num", questionsPerCombat(),
                "time_allowed", timeAllowed, "time_remain", timeAllowed, "quiz", balances(u));
    }

    // A combat question is the id of a level's question, or a question of its own with its level_type, question_type
    // and question_pic.
    private JsonObject combatQuestion(int index) {
        JsonElement e = data.getAsJsonObject("combat").getAsJsonArray("questions").get(index);
        return e.isJsonObject() ? e.getAsJsonObject() : question(e.getAsInt());
    }

    private static User winner(Combat c) {
        Side a = c.sides.get(c.challenger), b = c.sides.get(c.defender);
        return a.correct != b.correct ? (a.correct > b.correct ? c.challenger : c.defender) : a.time <= b.time ? c.challenger : c.defender;
    }

    private int combatRank(User u) {
        int rank = 1;
        for (User x : users.values()) if (x.combatScore > u.combatScore) rank++;
        return rank;
    }

    private JsonObject combatResult(Combat c, User u) {
        User friend = other(c, u);
        Side mine = c.sides.get(u), theirs = c.sides.get(friend);
        boolean won = winner(c) == u;
        return obj("is_winner", won, "user_correct_num", mine.correct, "user_entries", mine.entries, "user_using_time", mine.time,
                "friend_nickname", friend.nickname, "friend_correct_num", theirs.correct, "friend_entries", theirs.entries,
                "friend_using_time", theirs.time, "combat_leaderboard", obj("date", now("yyyy-MM-dd"), "rank_current", combatRank(u),
                        "rank_diff", 0, "score_current", (float) u.combatScore, "score_diff", won ? 1f : 0f));
    }

    private JsonObject combatAnswer(User u, Combat c, int questionId, String choice) {
        if (c == null || !c.sides.containsKey(u) || c.sides.get(u).answered >= questionsPerCombat()) return failed();
        Side mine = c.sides.get(u);
        JsonObject cd = data.getAsJsonObject("combat");
        JsonObject q = combatQuestion(mine.answered);
        if (q.get("id").getAsInt() != questionId) return failed();
        boolean right = rightChoice(q).equals(choice);
        mine.answered++;
        mine.time += Math.min(cd.get("time_allowed").getAsInt(), (System.currentTimeMillis() - mine.sentAt) / 1000.0);
        if (right) {
            mine.correct++;
            u.coin += cd.get("coin_per_correct").getAsInt();
        }
        User friend = other(c, u);
        if (mine.answered == questionsPerCombat() && c.sides.get(friend).answered == questionsPerCombat()) {
            c.ended = true;
            User w = winner(c);
            w.combatScore++;
            for (User x : new User[] {u, friend}) {
                c.sides.get(x).entries = cd.get("participate_entries").getAsInt() + (x == w ? cd.get("winner_entries").getAsInt() : 0);
                x.gem += c.sides.get(x).entries;
            }
        }
        return ok("quiz", obj("coin", u.coin, "entry", u.gem, "gem", u.gem, "dollar", u.dollar), "answer", rightChoice(q),
                "is_correct_answer", right, "user_correct_num", mine.correct, "total_question_num", questionsPerCombat(),
                "user_time_taken", mine.time, "result", c.ended ? combatResult(c, u) : null);
    }

    private JsonObject contestQuestion(JsonObject cd, Contest state, JsonObject answer) {
        JsonArray qs = cd.getAsJsonArray("questions");
        JsonObject q = state.index < qs.size() ? qs.get(state.index).getAsJsonObject() : null;
        answer.add("question", q == null ? null : q.get("question"));
        answer.add("choices", q == null ? null : q.get("choices"));
        answer.add("question_id", q == null ? null : q.get("id"));
        answer.addProperty("question_num", state.index + 1);
        answer.add("question_remain_start_time", cd.get("start_wait"));
        answer.add("question_remain_answer_time", cd.get("answer_time"));
        answer.add("question_allow_answer_time", cd.get("answer_time"));
        return answer;
    }

    // A player joins a contest by paying its coins at the first start; one who has finished it comes back as a spectator.
    private JsonObject startContest(User u, int contestId) {
        JsonObject cd = contestData(contestId);
        if (cd == null) return failed();
        int used = 0;
        Contest state = u.contests.get(contestId);
        if (state == null) {
            used = cd.get("purchase_coin").getAsInt();
            if (u.coin < used) return failed();
            u.coin -= used;
            state = new Contest();
            u.contests.put(contestId, state);
        }
        return contestQuestion(cd, state, ok("user_contest_status", state.finished ? 2 : 1, "coin_used", used));
    }

    private JsonObject contestAnswer(User u, int contestId, int questionId, String choice) {
        JsonObject cd = contestData(contestId);
        Contest state = u.contests.get(contestId);
        if (cd == null || state == null || state.finished) return failed();
        JsonObject q = cd.getAsJsonArray("questions").get(state.index).getAsJsonObject();
        if (q.get("id").getAsInt() != questionId) return failed();
        state.answers.put(questionId, choice);
        if (rightChoice(q).equals(choice)) state.correct++;
        state.index++;
        state.finished = state.index == cd.getAsJsonArray("questions").size();
        return contestQuestion(cd, state, ok("previous_question_remain_reveal_time", cd.get("reveal_wait")));
    }

    private List<User> participants(int contestId) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) if (x.contests.containsKey(contestId)) list.add(x);
        return list;
    }

    private JsonObject contestStatistics(User u, int contestId, int questionId) {
        JsonObject cd = contestData(contestId);
        Contest state = u.contests.get(contestId);
        JsonObject q = null;
        if (cd != null) for (JsonElement e : cd.getAsJsonArray("questions")) if (e.getAsJsonObject().get("id").getAsInt() == questionId) q = e.getAsJsonObject();
        if (q == null || state == null || !state.answers.containsKey(questionId)) return failed();
        int total = cd.getAsJsonArray("questions").size(), best = 0;
        int[] distribution = new int[total + 1], counts = new int[4];
        List<User> all = participants(contestId);
        for (User x : all) {
            Contest s = x.contests.get(contestId);
            distribution[s.correct]++;
            best = Math.max(best, s.correct);
            for (int c = 0; c < 4; c++) if (q.getAsJsonArray("choices").get(c).getAsString().equals(s.answers.get(questionId))) counts[c]++;
        }
        JsonArray leaders = new JsonArray();
        for (User x : all) if (x.contests.get(contestId).correct == best) leaders.add(x.nickname);
        JsonArray dist = new JsonArray(), choiceCounts = new JsonArray();
        for (int d : distribution) dist.add(d);
        for (int c : counts) choiceCounts.add(c);
        return ok("user_contest_status", 1, "question_id", questionId, "answer", rightChoice(q),
                "user_answer_status", rightChoice(q).equals(state.answers.get(questionId)) ? 1 : 0, "correct_answers_count", state.correct,
                "statistics", obj("participants_distribution", dist, "choices", q.get("choices"), "choices_count", choiceCounts,
                        "is_leader", state.correct == best, "leader_list", leaders,
                        "average_prize", cd.get("total_prize").getAsFloat() / leaders.size()));
    }

    // The ended contests (all but the live first one) and the live one once the player has finished it, ten from start.
    private JsonObject contestHistory(User u, int from) {
        JsonArray list = new JsonArray(), contests = data.getAsJsonArray("contests");
        List<Integer> ids = new ArrayList<>();
        for (int c = 0; c < contests.size(); c++) {
            int id = contests.get(c).getAsJsonObject().get("id").getAsInt();
            if (c > 0 || u.contests.containsKey(id) && u.contests.get(id).finished) ids.add(id);
        }
        for (int id : ids.subList(Math.min(from, ids.size()), Math.min(from + 10, ids.size()))) {
            JsonObject cd = contestData(id);
            List<User> all = participants(id);
            int best = 0, mine = u.contests.containsKey(id) ? u.contests.get(id).correct : 0, beaten = 0;
            for (User x : all) best = Math.max(best, x.contests.get(id).correct);
            JsonArray winners = new JsonArray();
            for (User x : all) {
                if (x.contests.get(id).correct == best) winners.add(x.nickname);
                if (x.contests.get(id).correct < mine) beaten++;
            }
            list.add(obj("user_participated", u.contests.containsKey(id), "user_correct_answers", mine, "winner_correct_answers", best,
                    "start_time", System.currentTimeMillis() / 1000, "winner_list", winners,
                    "winner_prize", cd.get("total_prize").getAsFloat() / Math.max(1, winners.size()), "total_participants", all.size(),
                    "prize_type", cd.get("prize_type"), "user_beaten_participants", beaten));
        }
        return ok("contest_history", list);
    }

    private JsonObject openTreasure(User u, int chest, int bag) {
        if (chest < 0 || chest > 2 || bag < 0 || bag > 2 || u.chestRemain[chest] != 0) return failed();
        JsonObject t = data.getAsJsonArray("treasures").get(chest).getAsJsonObject();
        JsonArray bags = new JsonArray();
        for (JsonElement b : t.getAsJsonArray("bags")) {
            JsonObject copy = b.getAsJsonObject().deepCopy();
            copy.add("entry", copy.get("gem"));
            bags.add(copy);
        }
        JsonObject won = bags.get(bag).getAsJsonObject();
        u.coin += won.get("coin").getAsInt();
        u.gem += won.get("gem").getAsInt();
        u.dollar += won.get("dollar").getAsFloat();
        u.usedChances = Math.max(0, u.usedChances - won.get("free_refill").getAsInt());
        u.chestRemain[chest] = t.get("unlock_quiz").getAsInt();
        JsonObject quiz = balances(u);
        quiz.add("treasure_chest", treasures(u));
        return ok("quiz", quiz, "treasure_bags", bags, "treasure_won", won, "treasure_bag_index", bag);
    }

    /** The commonlib's endpoints under https://api.example/prod/ and GA's collect. */
    synchronized JsonElement handleCommon(String path, JsonObject sent) {
        if (path.equals("prod/client/getconfig")) return ok(data.getAsJsonObject("commonlib_config").deepCopy());
        if (path.equals("prod/client/register")) {
            return ok("uuid", sent.has("uuid") ? sent.get("uuid") : new JsonPrimitive(UUID.randomUUID().toString()));
        }
        if (path.startsWith("prod/client/getiaa")) {
            String id = path.equals("prod/client/getiaa") ? null : path.substring("prod/client/getiaa/".length());
            for (JsonElement e : data.getAsJsonArray("iaa")) {
                JsonObject iaa = e.getAsJsonObject();
                if (id == null || iaa.get("id").getAsString().equals(id)) {
                    JsonObject copy = iaa.deepCopy();
                    copy.addProperty("imageUrl", pic(iaa.get("imageUrl").getAsString()));
                    return ok(copy);
                }
            }
            return failed();
        }
        if (path.equals("mp/collect")) return ok();
        return failed("message", "unknown endpoint " + path);
    }
}
