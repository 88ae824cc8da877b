/*
 * Drives the reading-word screens under Robolectric against the stub servers. The path runs from
 * the words tab's reading entry through lessons, lists and sub-lists to a sub-list's words, then
 * the timed test and its result, and it also covers the user tab's entry for reading lessons.
 * Helpers wait for asynchronously loaded rows and return the intent each tap starts, so tests
 * chain open, rows, tapRow, testButton and runTest. Lock states are read from the drawable
 * resource of each grid cell, and submissions are checked in the stub server's state. Every test
 * starts the servers and signs in a new user first.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.WordsList210;
import com.zenrito.satxbs.net.bean.WordsTest;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static com.zenrito.satxbs.TestSupport.screenText;
import static com.zenrito.satxbs.activity.HighFrequencyTest.open;
import static com.zenrito.satxbs.activity.HighFrequencyTest.tap;
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading words: lessons, lists, sub-lists, words, the timed test, its result, and the user tab's lessons. */
@RunWith(RobolectricTestRunner.class)
public class ReadingWordsTest {

    /** The list of a screen once it shows rows rows. */
    static ListView rows(Activity screen, int id, int rows) {
        ListView list = (ListView) screen.findViewById(id);
        // The wait is on laid-out children, not adapter entries, so the rows can be clicked and
        // read once it returns.
        waitUntil(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    /** Taps a list's row and returns the screen that it starts. */
    static Intent tapRow(Activity screen, ListView list, int row) {
        // The real child view is passed so that listeners reading the clicked view see the row.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The icons of a row's grid: 'U' unlock, 'L' lock. */
    static String icons(ListView list, int row) {
        ViewGroup grid = (ViewGroup) list.getChildAt(row).findViewById(R.id.grid_view_reading_test_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Robolectric's drawable shadow records the resource each icon was created from, which
            // tells the lock and unlock icons apart.
            int res = shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.love)).getDrawable()).getCreatedFromResId();
            // Any other icon maps to '?', so an unexpected icon shows up in the asserted string;
            // two locked cells give "LL".
            out.append(res == R.drawable.reading_test_unlock ? 'U' : res == R.drawable.reading_test_lock ? 'L' : '?');
        }
        return out.toString();
    }

    static Intent words(String list, String sublist) {
        // Builds a sub-list's words intent directly, with the title the sub-list screen would
        // give, so tests can start there.
        return new Intent().setClassName("com.zenrito.satxbs", ReadingTestWordsListActivity.class.getName())
                .putExtra("list", list).putExtra("sublist", sublist).putExtra("title", "Sublist " + sublist);
    }

    /** The test button of a sub-list's words: the screen that the check opens. */
    static Intent testButton(ReadingTestWordsListActivity words) {
        words.findViewById(R.id.tv_word_test).performClick();
        // The button's check may go to the network, so the started screen is polled for; peek
        // leaves it queued for the read below.
        waitUntil("the check", () -> shadowOf(words).peekNextStartedActivity() != null);
        return shadowOf(words).getNextStartedActivity();
    }

    /**
     * Runs the timed test, 3 seconds a word, checking that each word comes in turn: word wrong is
     * answered wrongly, word skipped not at all, the others rightly. Returns the screen it opens.
     */
    static Intent runTest(Intent intent, int wrong, int skipped) {
        ReadingHighWordsTestActivity test = open(ReadingHighWordsTestActivity.class, intent);
        ViewPager pager = (ViewPager) test.findViewById(R.id.viewpager);
        waitUntil("the test's words", () -> pager.getAdapter().getCount() > 0);
        // Stub sub-lists hold five words, so the loop below runs a fixed five turns.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Running posted work first lets the pager create word i's page before it is looked
            // up.
            shadowOf(getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            WordsTest.Test word = page.getArguments().getParcelable("content");
            assertEquals(word.getWord(), ((TextView) page.getView().findViewById(R.id.tv_word)).getText().toString());
            ViewGroup choices = (ViewGroup) page.getView().findViewById(R.id.rv_info);
            assertEquals(4, choices.getChildCount());
            // When i is the skipped index no choice is tapped, and the turn runs out unanswered.
            for (int j = 0; j < 4 && i != skipped; j++) {
                String meaning = ((TextView) choices.getChildAt(j).findViewById(R.id.tv_item)).getText().toString();
                // Taps the right meaning normally and the first wrong one on the wrong word; -1
                // matches no index, so every word is answered rightly.
                if (meaning.equals(word.getMeaning()) != (i == wrong)) {
                    tap(choices.getChildAt(j));
                    break;
                }
            }
            // Each turn is advanced by its full 3 seconds even after an answer; this is what moves
            // the pager on.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // After the fifth word the test submits, starts the result and finishes, so the start is
        // polled and finishing is asserted.
        waitUntil("the feedback", () -> shadowOf(test).peekNextStartedActivity() != null);
        assertTrue(test.isFinishing());
        return shadowOf(test).getNextStartedActivity();
    }

    static JsonArray lastWrong(String unit) {
        // Tests are keyed by user id and then by a unit key such as "reading:1:2". The last entry
        // is the latest submission, and its "wrong" array holds that run's missed words.
        JsonArray tests = StubServers.state().getAsJsonObject("tests")
                .getAsJsonObject(UserCenter.getInstance().getUser().getUid()).getAsJsonArray(unit);
        return tests.get(tests.size() - 1).getAsJsonObject().getAsJsonArray("wrong");
    }

    @Test
    public void wordsTabLeadsThroughLessonsListsAndSublistsToWordsThatSpeakAndAdd() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Rui"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tabs)).getChildAt(1).performClick();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":1");
        ListView entries = (ListView) tab.getView().findViewById(R.id.content_view);
        waitUntil("the words tab", () -> entries.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            // The reading words are the words tab's entry of type 3.
            if (((WordsList210.Data) entries.getItemAtPosition(i)).getType() == 3) {
                entries.performItemClick(null, i, i);
            }
        }
        ReadingLessionsListActivity lessons = open(ReadingLessionsListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView lessonRows = rows(lessons, R.id.content_view, 2);
        assertEquals("Lesson 1\nLesson 2\n", screenText(lessonRows));
        Intent range = tapRow(lessons, lessonRows, 0);
        assertEquals("1", range.getStringExtra("begin"));
        assertEquals("2", range.getStringExtra("end"));

        ReadingTestListActivity lists = open(ReadingTestListActivity.class, range);
        ListView listRows = rows(lists, R.id.content_view, 2);
        assertTrue(screenText(lists.getWindow().getDecorView()).startsWith("Lesson 1\nList 1\nList 2\n"));
        assertEquals("LL", icons(listRows, 0));
        assertEquals("L", icons(listRows, 1));

        ReadingTestSublistActivity sublists = open(ReadingTestSublistActivity.class, tapRow(lists, listRows, 0));
        ListView sublistRows = rows(sublists, R.id.content_view, 2);
        assertEquals("Sublist 1\nSublist 2\n", screenText(sublistRows));
        assertEquals("L", icons(sublistRows, 0));

        ReadingTestWordsListActivity words = open(ReadingTestWordsListActivity.class, tapRow(sublists, sublistRows, 0));
        ListView wordRows = rows(words, R.id.content_view, 5);
        assertTrue(screenText(wordRows).startsWith("alleviate\nv.减轻；缓和\nambiguous\nadj.模棱两可的\n"));
        wordRows.getChildAt(0).findViewById(R.id.ib_voice).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken text is the form "alleviated", while the row shows "alleviate"; the saved
        // entry below uses the spoken form.
        assertEquals("alleviated", shadowOf(speech).getLastSpokenText());
        wordRows.getChildAt(0).findViewById(R.id.ib_add).performClick();
        waitUntil("the answer to add", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonArray mine = StubServers.state().getAsJsonObject("myWords").getAsJsonArray(UserCenter.getInstance().getUser().getUid());
        // The whole saved record is compared, so its source, frequency key, list, sublist, example
        // and time fields are all pinned.
        assertEquals("[{\"from\":\"reading\",\"frequency\":\"reading-1-1-1\",\"word\":\"alleviated\",\"meaning\":\"减轻；缓和\","
                + "\"type\":\"v.\",\"list\":\"1\",\"sublist\":\"1\",\"example\":\"The medicine alleviated her pain.\","
                + "\"similar\":\"relieve, ease\",\"time\":\"0\"}]", mine.toString());
    }

    @Test
    public void theTimedTestRunsThroughEveryWordAndTheResultShowsTheWrongOnes() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Rui"), "secret1");
        ReadingTestWordsListActivity words = open(ReadingTestWordsListActivity.class, words("1", "2"));
        rows(words, R.id.content_view, 5);
        Intent result = runTest(testButton(words), 1, 4);
        JsonArray wrong = lastWrong("reading:1:2");
        assertEquals(2, wrong.size());
        assertEquals("1", result.getStringExtra("list"));
        assertEquals("2", result.getStringExtra("sublist"));

        ReadingTestResultActivity shown = open(ReadingTestResultActivity.class, result);
        rows(shown, R.id.list_view, 2);
        String text = screenText(shown.getWindow().getDecorView());
        assertTrue(text.contains("以下是你答错的单词\n"));
        // The expected words come from the server's record, so the screen is checked against what
        // was submitted, in any order.
        assertTrue(text.contains(wrong.get(0).getAsString() + "\n") && text.contains(wrong.get(1).getAsString() + "\n"));

        // With a result the test button opens it (14); the result's retest starts the test again.
        assertEquals(ReadingTestResultActivity.class.getName(), testButton(words).getComponent().getClassName());
        shown.findViewById(R.id.tv_retest).performClick();
        assertEquals(ReadingHighWordsTestActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aTestThatCannotSendItsResultSaysSoAndATestLeftMidwayStopsItsTimers() {
        // The feedback endpoint is down before the test opens, so the submission at its end fails.
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Rui"), "secret1");
        Intent intent = new Intent().setClassName("com.zenrito.satxbs", ReadingHighWordsTestActivity.class.getName())
                .putExtra("list", "1").putExtra("sublist", "2");
        StubServers.down("BNReadingWords/reading_words_test_feedback");
        ReadingHighWordsTestActivity test = open(ReadingHighWordsTestActivity.class, intent);
        waitUntil("the test's words", () -> ((ViewPager) test.findViewById(R.id.viewpager)).getAdapter().getCount() == 5);
        ShadowToast.reset();
        // Five 3-second turns take 15 seconds; 16 seconds carries the run past its last turn to
        // the submission.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitUntil("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交失败，请检查网络", ShadowToast.getTextOfLatestToast());

        // Destroyed other than through its dialog, the test neither moves on nor counts down.
        ActivityController<ReadingHighWordsTestActivity> left = Robolectric.buildActivity(ReadingHighWordsTestActivity.class, intent).setup();
        ViewPager pager = (ViewPager) left.get().findViewById(R.id.viewpager);
        TextView timeout = (TextView) left.get().findViewById(R.id.tv_timeout);
        // The wait includes the timer text, so the countdown has started before the screen is
        // destroyed.
        waitUntil("the test's words", () -> pager.getAdapter().getCount() == 5 && timeout.getText().length() > 0);
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, pager.getCurrentItem());
        // Sixteen seconds later the pager is still on the first word and the timer still shows 3,
        // so neither the turns nor the countdown went on after destroy.
        assertEquals("3", timeout.getText().toString());
    }

    @Test
    public void aCleanTestShowsNoWrongWordAndReloadsTheListsWithTheUnlock() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Rui"), "secret1");
        ReadingTestListActivity lists = open(ReadingTestListActivity.class, new Intent().setClassName("com.zenrito.satxbs",
                ReadingTestListActivity.class.getName()).putExtra("begin", "1").putExtra("end", "2").putExtra("title", "Lesson 1"));
        ListView listRows = rows(lists, R.id.content_view, 2);
        ReadingTestSublistActivity sublists = open(ReadingTestSublistActivity.class, tapRow(lists, listRows, 0));
        ListView sublistRows = rows(sublists, R.id.content_view, 2);
        // Before the test, both lists of the lesson and the first sub-list are locked.
        assertEquals("LL L", icons(listRows, 0) + " " + icons(sublistRows, 0));
        ReadingTestWordsListActivity words = open(ReadingTestWordsListActivity.class, tapRow(sublists, sublistRows, 0));
        rows(words, R.id.content_view, 5);

        ReadingTestResultActivity shown = open(ReadingTestResultActivity.class, runTest(testButton(words), -1, -1));
        assertEquals(0, lastWrong("reading:1:1").size());
        TextView tip = (TextView) shown.findViewById(R.id.tv_tip);
        waitUntil("the tip", () -> tip.getText().length() > 0);
        assertEquals("恭喜你，全部答对了！", tip.getText().toString());
        assertEquals("再测一次", ((TextView) shown.findViewById(R.id.tv_retest)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.list_view).getVisibility());
        // The earlier screens are polled, not reopened, so each must reload on its own once the
        // clean result is in.
        waitUntil("the lists to reload", () -> listRows.getChildCount() == 2 && icons(listRows, 0).equals("UL")
                && sublistRows.getChildCount() == 2 && icons(sublistRows, 0).equals("U"));
        // Only the tested sub-list unlocks; the next one stays locked.
        assertEquals("L", icons(sublistRows, 1));
    }

    @Test
    public void theUserTabShowsReadingTestsOnceThereAreSomeAndOpensTheirLessons() {
        TestSupport.startServers();
        String phone = TestSupport.newUser("secret1", "Rui");
        TestSupport.signIn(phone, "secret1");
        View none = AccountTest.userTab().findViewById(R.id.tv_reading_test);
        waitUntil("the entry to hide without tests", () -> none.getVisibility() == View.GONE);
        ReadingTestWordsListActivity words = open(ReadingTestWordsListActivity.class, words("3", "1"));
        rows(words, R.id.content_view, 5);
        // One run on list 3, sublist 1, with word 0 wrong, gives the user a reading test.
        runTest(testButton(words), 0, -1);

        // Signed out, the entry is hidden; signing in from the tab asks the status again.
        UserCenter.getInstance().logout();
        MainActivity main = AccountTest.userTab();
        View entry = main.findViewById(R.id.tv_reading_test);
        assertEquals(View.GONE, entry.getVisibility());
        main.findViewById(R.id.ll_avatar).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        WXEntryActivity loginScreen = open(WXEntryActivity.class, login);
        ((EditText) loginScreen.findViewById(R.id.et_number)).setText(phone);
        ((EditText) loginScreen.findViewById(R.id.et_password)).setText("secret1");
        loginScreen.findViewById(R.id.tv_login).performClick();
        waitUntil("the sign-in", () -> loginScreen.isFinishing());
        // Robolectric does not hand a finished screen's result back to its starter, so the login
        // result is delivered to the main screen by hand.
        shadowOf(main).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
        waitUntil("the entry to show", () -> entry.getVisibility() == View.VISIBLE);

        entry.performClick();
        UserLessionsActivity lessons = open(UserLessionsActivity.class, shadowOf(main).getNextStartedActivity());
        ListView lessonRows = rows(lessons, R.id.content_view, 1);
        // The only lesson listed is the one holding list 3, the list tested above.
        assertEquals("Lesson 2\n", screenText(lessonRows));
        Intent range = tapRow(lessons, lessonRows, 0);
        assertEquals(ReadingTestListActivity.class.getName(), range.getComponent().getClassName());
        // The lesson's range is list 3 to list 3, and its title is passed along.
        assertEquals("3 3 Lesson 2", range.getStringExtra("begin") + " " + range.getStringExtra("end") + " " + range.getStringExtra("title"));
    }

}
