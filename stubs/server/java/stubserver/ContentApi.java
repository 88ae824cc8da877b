// Stand-in for the content part of the app's backend (mods BNNewSat, Public, YouKuVideo: past
// papers, ads, shared articles and their pages, videos) and for Youdao's translation service
// (fanyi.youdao.com/openapi.do from a small dictionary, dict.youdao.com/dictvoice).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static stubserver.StubServers.*;

/**
 * Answers the content endpoints from the read-only data document; the only state that changes is
 * the per-video view counts kept in STATE. The paper endpoints share passagesOf, which numbers an
 * open paper's questions across its passages; passages and questions then filter that list, and
 * they answer an empty result as a locked paper while still attaching the lists. The video
 * endpoints add each video's base views from data to the counts that videoDetail adds. The two
 * Youdao endpoints read the same dictionary object.
 */
final class ContentApi {

    private ContentApi() {
    }

    /** BNNewSat/sat_bn_section: a paper that the data marks paid is locked for everyone. */
    static JsonObject sections() {
        JsonArray out = new JsonArray();
        // Each section becomes its sid, name and list of papers, and a paper's lock is "1" only
        // when paid() holds.
        for (JsonElement element : data.getAsJsonArray("sections")) {
            JsonArray papers = new JsonArray();
            for (JsonElement paper : element.getAsJsonObject().getAsJsonArray("papers")) {
                papers.add(obj("pid", s(paper, "pid"), "name", s(paper, "name"), "lock", paid(paper) ? "1" : "0"));
            }
            out.add(obj("sid", s(element, "sid"), "name", s(element, "name"), "list", papers));
        }
        return ok(out);
    }

    private static boolean paid(JsonElement paper) {
        // A paper with no "paid" field, or with "paid": false, counts as open.
        return paper.getAsJsonObject().has("paid") && paper.getAsJsonObject().get("paid").getAsBoolean();
    }

    /** The open (unpaid) paper pid's passages, reading first, each with its questions' numbers begin..end. */
    private static List<JsonObject> passagesOf(String pid) {
        // An unknown or paid pid leaves this list empty, and callers treat that as a locked paper.
        // Numbering starts again at 1 for each section that holds the pid.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement section : data.getAsJsonArray("sections")) {
            JsonObject paper = find(section.getAsJsonObject().getAsJsonArray("papers"), "pid", pid);
            if (paper == null || paid(paper)) {
                continue;
            }
            int number = 1;
            // All reading passages come first, then the writing ones, each group in data order,
            // and the number runs on across both groups: reading passages with 3 and 2 questions
            // and a writing passage with 4 get 1..3, 4..5 and 6..9.
            for (String type : new String[]{"reading", "writing"}) {
                for (JsonElement passage : data.getAsJsonArray("passages")) {
                    if (s(passage, "pid").equals(pid) && s(passage, "type").equals(type)) {
                        int count = passage.getAsJsonObject().getAsJsonArray("questions").size();
                        out.add(obj("content", s(passage, "content"), "explain", s(passage, "explain"),
                                "name", s(passage, "name"), "psid", s(passage, "psid"), "sid", s(section, "sid"),
                                "begin", String.valueOf(number), "end", String.valueOf(number + count - 1),
                                "pid", pid, "type", type));
                        number += count;
                    }
                }
            }
        }
        return out;
    }

    /** BNNewSat/sat_bn_passage. */
    static JsonObject passages(StubServers.Req r) {
        JsonArray reading = new JsonArray();
        JsonArray writing = new JsonArray();
        // Every passage from passagesOf has type "reading" or "writing", so the ternary splits
        // them without loss.
        for (JsonObject passage : passagesOf(r.p("pid"))) {
            (s(passage, "type").equals("reading") ? reading : writing).add(passage);
        }
        JsonObject lists = obj("reading", reading, "writingandlanguage", writing);
        // An empty result here means the pid is paid or unknown.
        JsonObject answer = reading.size() + writing.size() == 0 ? fail(5, "该试卷未解锁") : ok(lists);
        answer.add("data", lists); // a locked paper too: the screen reads the lists
        return answer;
    }

    /** BNNewSat/sat_bn_test: the passage's questions, numbered from its begin. */
    static JsonObject questions(StubServers.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject passage : passagesOf(r.p("pid"))) {
            if (!s(passage, "psid").equals(r.p("psid"))) {
                continue;
            }
            // Questions continue from the passage's begin, so a passage whose begin is "4" and
            // that holds two questions numbers them 4 and 5.
            int number = Integer.parseInt(s(passage, "begin"));
            // The raw questions are looked up again in data by psid, because passagesOf keeps only
            // each passage's begin and end, not its questions.
            for (JsonElement q : find(data.getAsJsonArray("passages"), "psid", r.p("psid")).getAsJsonArray("questions")) {
                list.add(obj("number", String.valueOf(number++), "content", s(q, "content"),
                        "options", q.getAsJsonObject().get("options"), "answer", s(q, "answer"),
                        "text_explain", s(q, "text_explain"), "video_explain", s(q, "video_explain")));
            }
        }
        JsonObject questions = obj("list", list);
        // An empty list also comes from a psid that does not belong to the open paper.
        JsonObject answer = list.size() == 0 ? fail(5, "该试卷未解锁") : ok(questions);
        answer.add("data", questions);
        return answer;
    }

    /** Public/ad_list: a bare array; an ad of type "2" links to an article page. */
    static JsonArray ads() {
        JsonArray out = new JsonArray();
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            // Only an ad of type "2" gets a link, the page of its article; every other ad gets an
            // empty url.
            out.add(obj("img", img(s(ad, "img")), "type", s(ad, "type"),
                    "url", s(ad, "type").equals("2") ? articleUrl(s(ad, "article")) : ""));
        }
        return out;
    }

    private static String articleUrl(String id) {
        // articlePage serves this path.
        return HOST + "/article/" + id + ".html";
    }

    static JsonObject articles() {
        JsonArray out = new JsonArray();
        for (JsonElement article : data.getAsJsonArray("articles")) {
            out.add(obj("id", s(article, "id"), "title", s(article, "title")));
        }
        return ok(out);
    }

    static JsonObject article(StubServers.Req r) {
        JsonObject article = find(data.getAsJsonArray("articles"), "id", r.p("message_id"));
        return article == null ? fail(5, "文章不存在")
                : ok(obj("id", s(article, "id"), "title", s(article, "title"), "url", articleUrl(s(article, "id"))));
    }

    /** The page at /article/ID.html, or null. */
    static byte[] articlePage(String id) {
        JsonObject article = find(data.getAsJsonArray("articles"), "id", id);
        // The title appears in both the head and the heading, and the body goes into a single
        // paragraph, as UTF-8 bytes.
        return article == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + s(article, "title")
                + "</title></head><body><h1>" + s(article, "title") + "</h1><p>" + s(article, "body")
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- videos: a list's updated time is its newest video's; views count the detail calls

    static JsonObject videoLists() {
        JsonArray out = new JsonArray();
        for (JsonElement list : data.getAsJsonArray("videos")) {
            JsonArray videos = list.getAsJsonObject().getAsJsonArray("videos");
            // Starting from 0, a list with no videos reports "0"; videos with times 1500 and 1600
            // report "1600".
            long updated = 0;
            for (JsonElement video : videos) {
                updated = Math.max(updated, Long.parseLong(s(video, "time")));
            }
            out.add(obj("clid", s(list, "clid"), "title", s(list, "title"), "author", s(list, "author"),
                    "video_count", String.valueOf(videos.size()), "updated_time", String.valueOf(updated),
                    "thumbnail", img(s(list, "thumbnail"))));
        }
        return ok(out);
    }

    static JsonObject videoSublist(StubServers.Req r) {
        JsonObject list = find(data.getAsJsonArray("videos"), "clid", r.p("clid"));
        if (list == null) {
            return fail(5, "视频列表不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement video : list.getAsJsonArray("videos")) {
            // Data views plus counted detail calls: 10 in data after 3 detail calls gives "13".
            int views = video.getAsJsonObject().get("views").getAsInt() + counted(video);
            out.add(obj("id", s(video, "id"), "title", s(video, "title"), "view_count", String.valueOf(views),
                    "thumbnail", img(s(video, "thumbnail")), "public_type", publicType(video)));
        }
        return ok(out);
    }

    private static JsonObject video(String vid) {
        // Searches every list, and the first video with the id wins.
        for (JsonElement list : data.getAsJsonArray("videos")) {
            JsonObject video = find(list.getAsJsonObject().getAsJsonArray("videos"), "id", vid);
            if (video != null) {
                return video;
            }
        }
        return null;
    }

    /** The detail calls counted for the video (on top of the views that the data gives it). */
    private static int counted(JsonElement video) {
        // Keyed by video id; a video never opened has no entry and counts 0.
        JsonElement counted = child(STATE, "views").get(s(video, "id"));
        return counted == null ? 0 : counted.getAsInt();
    }

    /** 4: protected by a password. */
    private static int publicType(JsonElement video) {
        // A video with an empty password is public (1).
        return s(video, "password").isEmpty() ? 1 : 4;
    }

    private static String videoUrl(JsonElement video) {
        return HOST + "/video/" + s(video, "id") + ".mp4";
    }

    /** YouKuVideo/youku_video_detail: a protected video's address comes with its password only. */
    static JsonObject videoDetail(StubServers.Req r) {
        JsonObject video = video(r.p("vid"));
        if (video == null) {
            return fail(5, "视频不存在");
        }
        // The count goes up before the answer is built, so this call is counted too.
        child(STATE, "views").addProperty(s(video, "id"), counted(video) + 1);
        return ok(obj("id", s(video, "id"), "title", s(video, "title"),
                "url", publicType(video) == 4 ? "" : videoUrl(video), "public_type", publicType(video)));
    }

    /** YouKuVideo/youku_video_password: for a signed-in user only. */
    static JsonObject videoPassword(StubServers.Req r) {
        JsonObject video = video(r.p("vid"));
        if (video == null) {
            return fail(5, "视频不存在");
        }
        // The video is looked up before the sign-in check, so an unknown vid answers 5 even when
        // no one is signed in.
        if (r.user == null) {
            return fail(10, LOGIN_FIRST);
        }
        return ok(obj("password", s(video, "password"), "url", videoUrl(video)));
    }

    // ---- Youdao

    /** openapi.do: Youdao's "basic" part (all that the app reads), from the small dictionary; {} for an unknown word. */
    static JsonObject translate(StubServers.Req r) {
        // The word is lowercased and a trailing "'s" is dropped, so "Paper's" looks up "paper".
        JsonArray entry = data.getAsJsonObject("dictionary")
                .getAsJsonArray(r.p("q").toLowerCase(Locale.ROOT).replaceAll("'s$", ""));
        if (entry == null) {
            return new JsonObject();
        }
        JsonArray explains = new JsonArray();
        // A dictionary entry holds the UK phonetic at index 0, the US phonetic at index 1, and the
        // explanations after them; an entry of 4 elements gives 2 explains.
        for (int i = 2; i < entry.size(); i++) {
            explains.add(entry.get(i));
        }
        return obj("basic", obj("uk-phonetic", entry.get(0), "us-phonetic", entry.get(1), "explains", explains));
    }

    /** dictvoice: a short silent WAV for a word of the dictionary, else nothing. */
    static byte[] voice(StubServers.Req r) throws IOException {
        // This lookup only lowercases the word and does not drop a trailing "'s" as translate
        // does.
        if (!data.getAsJsonObject("dictionary").has(r.p("audio").toLowerCase(Locale.ROOT))) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 800 zero bytes as 8000 Hz, 8-bit signed mono make 800 frames, which is 0.1 seconds of
        // silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]),
                new AudioFormat(8000, 8, 1, true, false), 800), AudioFileFormat.Type.WAVE, out);
        // AudioSystem.write puts the WAVE header in front of the samples.
        return out.toByteArray();
    }
}
