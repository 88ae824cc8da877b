// Stand-in for the words part of the app's backend: high-frequency words, the ranking and advanced
// words (mod BNHighFrequencyTest), reading words (BNReadingWords), the user's words and the
// vocabulary book (UserWords). The high-frequency books, the reading lists and each advanced book
// are groups ("list") of units ("sublist") of words; tests are kept per user and unit, and the
// unlocks, ranks and results are computed from them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServers.*;

final class WordsApi {

    private WordsApi() {
    }

    /** The groups of a kind of words: "high" (both high-frequency books), "reading" or "advanced:ID". */
    private static JsonArray groups(String kind) {
        if (kind.equals("reading")) {
            return data.getAsJsonObject("reading").getAsJsonArray("groups");
        }
        if (kind.startsWith("advanced:")) {
            JsonObject book = find(data.getAsJsonArray("advanced"), "id", kind.substring(9));
            return book == null ? new JsonArray() : book.getAsJsonArray("groups");
        }
        JsonArray all = new JsonArray();
        for (JsonElement book : data.getAsJsonArray("high")) {
            all.addAll(book.getAsJsonObject().getAsJsonArray("groups"));
        }
        return all;
    }

    /** The unit that a request names (list_id or list, sublist_id or sublist), and the refusal if there is one. */
    private static final class Unit {
        final String kind;
        final String list;
        final String sublist;
        JsonObject group;
        int index;
        JsonArray words = new JsonArray();
        final JsonObject refusal;

        Unit(StubServers.Req r, String kind, boolean signedIn) {
            this.kind = kind;
            list = r.p("list_id", "list");
            sublist = r.p("sublist_id", "sublist");
            for (JsonElement g : groups(kind)) {
                JsonArray units = g.getAsJsonObject().getAsJsonArray("units");
                for (int i = 0; i < units.size() && s(g, "list").equals(list); i++) {
                    if (s(units.get(i), "sublist").equals(sublist)) {
                        group = g.getAsJsonObject();
                        index = i;
                        words = units.get(i).getAsJsonObject().getAsJsonArray("words");
                    }
                }
            }
            refusal = signedIn && r.user == null ? fail(10, LOGIN_FIRST) : group == null ? fail(5, "单元不存在")
                    : open(r.user, kind, group, index) ? null : fail(5, "请先通过前面的关卡");
        }

        String key() {
            return WordsApi.key(kind, list, sublist);
        }

        String word(int i) {
            return at(words.get(i), 0);
        }
    }

    static String key(String kind, String list, String sublist) {
        return kind + ":" + list + ":" + sublist;
    }

    /** Field i of a word entry [word, type, meaning, example, synonyms, prototype]. */
    private static String at(JsonElement word, int i) {
        JsonArray fields = word.getAsJsonArray();
        return i < fields.size() ? fields.get(i).getAsString() : "";
    }

    private static JsonArray tests(JsonObject user, String key) {
        JsonObject byUser = user == null ? null : child(STATE, "tests").getAsJsonObject(s(user, "uid"));
        JsonArray tests = byUser == null ? null : byUser.getAsJsonArray(key);
        return tests == null ? new JsonArray() : tests;
    }

    private static JsonObject lastTest(JsonObject user, String key) {
        JsonArray tests = tests(user, key);
        return tests.size() == 0 ? null : tests.get(tests.size() - 1).getAsJsonObject();
    }

    private static boolean passed(JsonObject user, String key) {
        JsonObject last = lastTest(user, key);
        return last != null && last.getAsJsonArray("wrong").size() == 0;
    }

    /**
     * The first unit of a group is open to everyone; another unit to a user whose last test of the
     * unit before it left no wrong word. Reading units are never locked.
     */
    private static boolean open(JsonObject user, String kind, JsonObject group, int index) {
        return index == 0 || kind.equals("reading") || passed(user, key(kind, s(group, "list"),
                s(group.getAsJsonArray("units").get(index - 1), "sublist")));
    }

    static void record(JsonObject user, String key, JsonObject test) {
        array(child(child(STATE, "tests"), s(user, "uid")), key).add(test);
    }

    /** The words of a unit as the word beans read them; time: how often the user missed the word. */
    private static JsonObject word(JsonObject user, Unit unit, int i) {
        int missed = 0;
        for (JsonElement test : tests(user, unit.key())) {
            missed += test.getAsJsonObject().getAsJsonArray("wrong").contains(new JsonPrimitive(unit.word(i))) ? 1 : 0;
        }
        JsonElement w = unit.words.get(i);
        return obj("word", at(w, 0), "type", at(w, 1), "meaning", at(w, 2), "example", at(w, 3),
                "similar", at(w, 4), "prototype", at(w, 5), "frequency", wordId(unit, i), "list", unit.list,
                "sublist", unit.sublist, "time", String.valueOf(missed));
    }

    private static String wordId(Unit unit, int i) {
        return unit.kind + "-" + unit.list + "-" + unit.sublist + "-" + (i + 1);
    }

    /** Up to four of the indices 0..size-1: right and others picked at random, shuffled. */
    private static List<Integer> choices(int right, int size) {
        List<Integer> others = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (i != right) {
                others.add(i);
            }
        }
        Collections.shuffle(others, RANDOM);
        List<Integer> chosen = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
        chosen.add(right);
        Collections.shuffle(chosen, RANDOM);
        return chosen;
    }

    private static JsonArray parseArray(String text) {
        JsonElement parsed = new JsonParser().parse(text);
        return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
    }

    // ---- menus (high-frequency get_menus and advanced_section_list)

    /** BNHighFrequencyTest/get_menus: the book of is_new, code "0". */
    static JsonObject menus(StubServers.Req r) {
        JsonObject book = find(data.getAsJsonArray("high"), "is_new", r.p("is_new").equals("0") ? "0" : "1");
        return obj("code", "0", "msg", "ok", "data", obj("list", menu(r.user, "high", book.getAsJsonArray("groups"))));
    }

    static JsonArray menu(JsonObject user, String kind) {
        return menu(user, kind, groups(kind));
    }

    /** Groups with their units, locks, word counts ("frequency") and latest test times ("update_time"). */
    private static JsonArray menu(JsonObject user, String kind, JsonArray groups) {
        JsonArray out = new JsonArray();
        for (JsonElement g : groups) {
            JsonArray units = g.getAsJsonObject().getAsJsonArray("units");
            JsonArray rows = new JsonArray();
            int words = 0;
            long groupTime = 0;
            for (int i = 0; i < units.size(); i++) {
                JsonElement unit = units.get(i);
                int count = unit.getAsJsonObject().getAsJsonArray("words").size();
                boolean open = open(user, kind, g.getAsJsonObject(), i);
                JsonObject last = lastTest(user, key(kind, s(g, "list"), s(unit, "sublist")));
                long time = last == null ? 0 : Long.parseLong(s(last, "time"));
                words += count;
                groupTime = Math.max(groupTime, time);
                rows.add(obj("id", s(unit, "sublist"), "name", s(unit, "name"), "frequency", count + "词",
                        "update_time", String.valueOf(time), "lock", open ? "0" : "1",
                        "listId", s(g, "list"), "sublistId", s(unit, "sublist")));
            }
            // A group's first unit is always open, and so is the group.
            out.add(obj("id", s(g, "list"), "name", s(g, "name"), "frequency", words + "词",
                    "update_time", String.valueOf(groupTime), "lock", "0", "list", rows));
        }
        return out;
    }

    // ---- a unit's words, its test, the test's feedback and result (high-frequency and reading)

    /** high_frequency_words ({list: words}) and reading_words_list (the words). */
    static JsonObject words(StubServers.Req r, String kind, boolean inList) {
        Unit unit = new Unit(r, kind, false);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        JsonArray words = new JsonArray();
        for (int i = 0; i < unit.words.size(); i++) {
            words.add(word(r.user, unit, i));
        }
        return ok(inList ? obj("list", words) : words);
    }

    /** The check before a test: 14 when the user has a result for the unit, 15 to start the test. */
    static JsonObject check(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        return tests(r.user, unit.key()).size() > 0 ? obj("code", "14", "msg", "查看测试结果") : obj("code", "15", "msg", "开始测试");
    }

    /** Each word of the unit with four meanings: its own among others of the unit, shuffled. */
    static JsonObject wordsTest(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < unit.words.size(); i++) {
            JsonArray options = new JsonArray();
            for (int j : choices(i, unit.words.size())) {
                options.add(at(unit.words.get(j), 2));
            }
            JsonObject word = word(r.user, unit, i);
            word.add("options", options);
            out.add(word);
        }
        return ok(out);
    }

    /** result: a JSON array of the wrong and unanswered words, [{list, sublist, word, type}]. */
    static JsonObject feedback(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        JsonArray wrong = new JsonArray();
        for (JsonElement item : parseArray(r.p("result"))) {
            for (int i = 0; i < unit.words.size(); i++) {
                JsonPrimitive word = new JsonPrimitive(unit.word(i));
                if (word.getAsString().equals(s(item, "word")) && !wrong.contains(word)) {
                    wrong.add(word);
                }
            }
        }
        record(r.user, unit.key(), obj("time", now(), "wrong", wrong));
        return obj("code", "3", "msg", "提交成功");
    }

    /** The wrong words of the user's last test of the unit. */
    static JsonObject testResult(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        JsonObject last = lastTest(r.user, unit.key());
        if (unit.refusal != null || last == null) {
            return unit.refusal != null ? unit.refusal : fail(5, "还没有测试记录");
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < unit.words.size(); i++) {
            if (last.getAsJsonArray("wrong").contains(new JsonPrimitive(unit.word(i)))) {
                out.add(word(r.user, unit, i));
            }
        }
        return ok(out);
    }

    // ---- ranking: users by the high-frequency units they unlocked

    static JsonObject rank(StubServers.Req r) {
        int unlockable = 0;
        for (JsonElement g : groups("high")) {
            unlockable += g.getAsJsonObject().getAsJsonArray("units").size() - 1;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : child(STATE, "users").entrySet()) {
            JsonObject user = entry.getValue().getAsJsonObject();
            int units = 0;
            for (JsonElement g : groups("high")) {
                for (int i = 1; i < g.getAsJsonObject().getAsJsonArray("units").size(); i++) {
                    units += open(user, "high", g.getAsJsonObject(), i) ? 1 : 0;
                }
            }
            rows.add(obj("uid", s(user, "uid"), "uname", s(user, "uname"), "avatar_middle", s(user, "avatar"),
                    "unit", String.valueOf(units), "score", String.valueOf(unlockable == 0 ? 0 : (double) units / unlockable),
                    "update_time", lastHighTest(user)));
        }
        rows.sort(Comparator.comparingInt((JsonObject row) -> -Integer.parseInt(s(row, "unit")))
                .thenComparingLong(row -> Long.parseLong(s(row, "update_time"))));
        JsonArray ranks = new JsonArray();
        JsonObject mine = obj("rank", "", "unit", "", "avatar_middle", "");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            row.addProperty("rank", String.valueOf(i + 1));
            ranks.add(row);
            if (s(row, "uid").equals(r.uid())) {
                mine = row;
            }
        }
        JsonArray notices = new JsonArray();
        for (JsonElement notice : data.getAsJsonArray("notices")) {
            notices.add(obj("notice", notice));
        }
        return ok(obj("notice", notices, "mine", mine, "ranks", ranks));
    }

    /** The time of the user's latest high-frequency test, or of the registration. */
    private static String lastHighTest(JsonObject user) {
        long latest = Long.parseLong(s(user, "reg_time"));
        for (JsonElement test : testsOf(user, "high", Integer.MIN_VALUE, Integer.MAX_VALUE)) {
            latest = Math.max(latest, Long.parseLong(s(test, "time")));
        }
        return String.valueOf(latest);
    }

    /** The user's tests of a kind ("high" or "reading") in the lists begin..end. */
    private static JsonArray testsOf(JsonObject user, String kind, int begin, int end) {
        JsonArray out = new JsonArray();
        JsonObject byUser = child(STATE, "tests").getAsJsonObject(s(user, "uid"));
        for (Map.Entry<String, JsonElement> entry : byUser == null ? new JsonObject().entrySet() : byUser.entrySet()) {
            String[] key = entry.getKey().split(":");
            if (key[0].equals(kind) && Integer.parseInt(key[1]) >= begin && Integer.parseInt(key[1]) <= end) {
                out.addAll(entry.getValue().getAsJsonArray());
            }
        }
        return out;
    }

    // ---- reading lessons

    /** reading_lession_words: the lists begin..end, each sub-list flagged "1" when its last test was clean. */
    static JsonObject readingLists(StubServers.Req r) {
        if (r.user == null) {
            return fail(10, LOGIN_FIRST);
        }
        JsonArray out = new JsonArray();
        for (JsonElement g : groups("reading")) {
            int list = Integer.parseInt(s(g, "list"));
            if (list < Integer.parseInt(r.p("begin")) || list > Integer.parseInt(r.p("end"))) {
                continue;
            }
            JsonArray flags = new JsonArray();
            for (JsonElement unit : g.getAsJsonObject().getAsJsonArray("units")) {
                flags.add(passed(r.user, key("reading", s(g, "list"), s(unit, "sublist"))) ? "1" : "0");
            }
            out.add(obj("list", s(g, "list"), "name", s(g, "name"), "sublist", flags));
        }
        return ok(out);
    }

    /** reading_test_sublist: a list's sub-lists, each with the count of its clean tests. */
    static JsonObject readingSublists(StubServers.Req r) {
        if (r.user == null) {
            return fail(10, LOGIN_FIRST);
        }
        JsonObject group = find(groups("reading"), "list", r.p("list"));
        if (group == null) {
            return fail(5, "列表不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement unit : group.getAsJsonArray("units")) {
            int clean = 0;
            for (JsonElement test : tests(r.user, key("reading", r.p("list"), s(unit, "sublist")))) {
                clean += test.getAsJsonObject().getAsJsonArray("wrong").size() == 0 ? 1 : 0;
            }
            out.add(obj("sublist", s(unit, "sublist"), "name", s(unit, "name"), "count", String.valueOf(clean)));
        }
        return ok(out);
    }

    static JsonObject readingStatus(StubServers.Req r) {
        return r.user == null ? fail(10, LOGIN_FIRST)
                : ok(obj("count", String.valueOf(testsOf(r.user, "reading", Integer.MIN_VALUE, Integer.MAX_VALUE).size())));
    }

    /** user_lessions: the lessons in whose lists the user has tests. */
    static JsonObject userLessons(StubServers.Req r) {
        if (r.user == null) {
            return fail(10, LOGIN_FIRST);
        }
        JsonArray out = new JsonArray();
        for (JsonElement lesson : data.getAsJsonObject("reading").getAsJsonArray("lessons")) {
            if (testsOf(r.user, "reading", Integer.parseInt(s(lesson, "begin")), Integer.parseInt(s(lesson, "end"))).size() > 0) {
                out.add(lesson);
            }
        }
        return ok(out);
    }

    // ---- advanced words: the test asks for each word's synonym among other words' synonyms

    static JsonObject advancedList() {
        JsonArray out = new JsonArray();
        for (JsonElement book : data.getAsJsonArray("advanced")) {
            out.add(obj("id", s(book, "id"), "name", s(book, "name")));
        }
        return ok(out);
    }

    static JsonObject advancedWords(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, false);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        JsonArray out = new JsonArray();
        for (JsonElement w : unit.words) {
            out.add(obj("content", at(w, 0), "type", at(w, 1), "explain", at(w, 2)));
        }
        return ok(out);
    }

    /** The questions are kept until the feedback, so that the result shows the same options. */
    static JsonObject advancedTest(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        if (unit.refusal != null) {
            return unit.refusal;
        }
        JsonArray questions = new JsonArray();
        for (int i = 0; i < unit.words.size(); i++) {
            JsonArray options = new JsonArray();
            for (int j : choices(i, unit.words.size())) {
                JsonElement other = unit.words.get(j);
                options.add(obj("op", synonym(other), "type", at(other, 1), "explain", at(other, 2)));
            }
            JsonElement w = unit.words.get(i);
            questions.add(obj("id", wordId(unit, i), "content", at(w, 0), "type", at(w, 1), "explain", at(w, 2),
                    "answer", synonym(w), "options", options));
        }
        child(child(STATE, "advancedTests"), r.uid()).add(unit.key(), questions);
        return ok(questions);
    }

    private static String synonym(JsonElement word) {
        return at(word, 4).split(",")[0].trim();
    }

    /** result: a JSON array of the wrong and unanswered questions, [{word_id}]. */
    static JsonObject advancedFeedback(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        JsonArray questions = child(child(STATE, "advancedTests"), r.uid()).getAsJsonArray(unit.key());
        if (unit.refusal != null || questions == null) {
            return unit.refusal != null ? unit.refusal : fail(5, "请先开始测试");
        }
        JsonArray wrong = new JsonArray();
        for (JsonElement item : parseArray(r.p("result"))) {
            if (find(questions, "id", s(item, "word_id")) != null) {
                wrong.add(s(item, "word_id"));
            }
        }
        record(r.user, unit.key(), obj("time", now(), "wrong", wrong, "questions", questions));
        return obj("code", "3", "msg", "提交成功");
    }

    /** The last test's questions, each with result "0" (wrong) or "1". */
    static JsonObject advancedResult(StubServers.Req r, String kind) {
        Unit unit = new Unit(r, kind, true);
        JsonObject last = lastTest(r.user, unit.key());
        if (unit.refusal != null || last == null) {
            return unit.refusal != null ? unit.refusal : fail(5, "还没有测试记录");
        }
        JsonArray out = new JsonArray();
        for (JsonElement question : last.getAsJsonArray("questions")) {
            JsonObject row = question.getAsJsonObject().deepCopy();
            row.addProperty("result", last.getAsJsonArray("wrong").contains(row.get("id")) ? "0" : "1");
            out.add(row);
        }
        return ok(out);
    }

    // ---- the vocabulary book (article lookup, advanced words) and the user's words

    private static JsonArray bookOf(JsonObject user) {
        return array(child(STATE, "book"), s(user, "uid"));
    }

    static JsonObject addBookWord(StubServers.Req r) {
        if (r.user == null) {
            return result(false, LOGIN_FIRST);
        }
        String word = r.p("word_name");
        if (word.isEmpty() || find(bookOf(r.user), "word_name", word) != null) {
            return result(false, "生词本中已有这个词");
        }
        bookOf(r.user).add(obj("word_name", word, "paraphrase", r.p("paraphrase")));
        return result(true, "已加入生词本");
    }

    static JsonObject deleteBookWord(StubServers.Req r) {
        JsonObject entry = r.user == null ? null : find(bookOf(r.user), "word_name", r.p("word_name"));
        if (entry == null) {
            return result(false, "生词本中没有这个词");
        }
        bookOf(r.user).remove(entry);
        return result(true, "已从生词本删除");
    }

    /** exsit_user_word: status "0" when the word is not in the book. */
    static JsonObject bookHas(StubServers.Req r) {
        boolean has = r.user != null && find(bookOf(r.user), "word_name", r.p("word_name")) != null;
        return obj("status", has ? "1" : "0", "msg", has ? "已在生词本中" : "不在生词本中");
    }

    static JsonArray bookList(StubServers.Req r) {
        return r.user == null ? new JsonArray() : bookOf(r.user).deepCopy();
    }

    /** user_word_test: each book word with four meanings (others from the book, or high-frequency words). */
    static JsonObject bookTest(StubServers.Req r) {
        JsonArray book = r.user == null ? new JsonArray() : bookOf(r.user);
        List<String> meanings = new ArrayList<>();
        for (JsonElement word : book) {
            meanings.add(s(word, "paraphrase"));
        }
        for (JsonElement g : meanings.size() < 4 ? groups("high") : new JsonArray()) {
            for (JsonElement unit : g.getAsJsonObject().getAsJsonArray("units")) {
                for (JsonElement w : unit.getAsJsonObject().getAsJsonArray("words")) {
                    meanings.add(at(w, 1) + " " + at(w, 2));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < book.size(); i++) {
            List<Integer> chosen = choices(i, meanings.size());
            JsonObject question = obj("word_name", s(book.get(i), "word_name"),
                    "answer", String.valueOf("ABCD".charAt(chosen.indexOf(i))));
            for (int j = 0; j < 4; j++) {
                question.addProperty("an_" + "abcd".charAt(j), meanings.get(chosen.get(j)));
            }
            list.add(question);
        }
        return obj("code", 3, "list", list);
    }

    /** add_user_reading_word, add_user_high_frequency_word: kept once per word. */
    static JsonObject addMyWord(StubServers.Req r, String from) {
        if (r.user == null) {
            return obj("msg", LOGIN_FIRST);
        }
        JsonArray mine = array(child(STATE, "myWords"), r.uid());
        if (r.p("word").isEmpty() || find(mine, "word", r.p("word")) != null) {
            return obj("msg", "已经添加过这个词");
        }
        JsonObject entry = obj("from", from);
        for (String key : new String[]{"frequency", "word", "meaning", "type", "list", "sublist", "example", "similar", "time"}) {
            entry.addProperty(key, r.p(key));
        }
        mine.add(entry);
        return obj("msg", "添加成功");
    }
}
