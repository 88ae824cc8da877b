/*
 * Drives the high-frequency word screens under Robolectric against the stub servers. The path runs
 * from the main screen's words tab to the unit lists, then a unit's word list, then the timed
 * multiple-choice test and its result screen. Each static helper performs one user step and
 * returns a view, once its asynchronous data has arrived, or the intent of the next screen, so
 * tests chain them: fromWordsTab, open, units, tapUnit, words, testButton, runTest, then open on
 * the result. Every test starts the stub servers first, and StubServers.state() shows what the app
 * actually submitted. ReadingWordsTest reuses open and tap.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The high-frequency words: the lists, a unit's words, the timed test and its result. */
@RunWith(RobolectricTestRunner.class)
public class HighFrequencyTest {

    /** Taps the words tab's entry of this type and returns the intent of the screen that it opens. */
    static Intent fromWordsTab(int type) {
        // A fresh MainActivity is built on each call, so the returned intent can only have been
        // started by this call's click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tabs)).getChildAt(1).performClick();
        // Pages of the main ViewPager's fragment adapter are tagged "android:switcher:<pager
        // id>:<position>", so position 1 is the words tab's fragment.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":1");
        ListView entries = (ListView) page.getView().findViewById(R.id.content_view);
        // The entries load asynchronously, and the stub data has exactly four; waiting for that
        // count keeps the loop below from reading a half-filled list.
        waitUntil("the words tab", () -> entries.getCount() == 4);
        for (int i = 0; i < entries.getCount(); i++) {
            if (((WordsList210.Data) entries.getItemAtPosition(i)).getType() == type) {
                // A null view with position and id both set to the index goes straight to the
                // list's item-click listener.
                entries.performItemClick(null, i, i);
            }
        }
        // This is null when no entry had the requested type, and callers then fail on
        // getComponent.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The groups and units of a list screen, once they have come. */
    static ExpandableListView units(Activity lists) {
        ExpandableListView view = (ExpandableListView) lists.findViewById(R.id.content_view);
        // The adapter is set only when the units arrive, so both its presence and a non-empty
        // group count are polled.
        waitUntil("the units", () -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() > 0);
        // Running posted main-looper work lets the list finish laying out before callers click or
        // inspect rows.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    /** Whether the unit's row shows the lock icon. */
    static boolean locked(ExpandableListView view, int group, int unit) {
        // Building the child row straight from the adapter, with no convertView, works whether or
        // not its group is expanded on screen.
        View row = view.getExpandableListAdapter().getChildView(group, unit, false, null, view);
        return row.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE;
    }

    /** Taps the first group (it expands) and then its unit. */
    static void tapUnit(ExpandableListView view, int unit) {
        // Clicking a group header toggles it, so clicking an already expanded group would collapse
        // it and shift every flat position.
        if (!view.isGroupExpanded(0)) {
            view.performItemClick(null, 0, 0);
        }
        // With group 0 expanded, flat position 0 is its header and its units follow, so unit n
        // sits at 1 + n; unit 1 is flat position 2. This holds only for units of the first group.
        view.performItemClick(null, 1 + unit, 0);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails fast when the intent targets a different screen than the one the test means to
        // open, before the screen is created and run through setup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap (down and up) in the middle of a RecyclerView's row. */
    static void tap(View row) {
        // The coordinates are in the parent's space, which is where the parent dispatches them. A
        // row at left 0 and width 400, top 100 and height 80 gives the point (200, 140).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share the same down time, and the up comes 50 ms later, so together they
        // read as a short tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        ((View) row.getParent()).dispatchTouchEvent(down);
        ((View) row.getParent()).dispatchTouchEvent(up);
    }

    /**
     * A timed test left midway (its screen destroyed) stops its timer; one run to its end while
     * its submission fails says so and stays.
     */
    static void leaveThenLoseTheSubmission(Class<? extends Activity> screen, Intent intent, String submission) {
        // The first run is built directly, not through open, so its controller can drive the
        // lifecycle down to destroy.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(screen, intent).setup();
        // Waiting for the words means the test, and its timer, has started before the screen is
        // torn down.
        waitUntil("the test's words", () -> ((ViewPager) left.get().findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
        TextView timer = (TextView) left.get().findViewById(R.id.tv_timeout);
        left.pause().stop().destroy();
        // The text is read after destroy, so the comparison covers only what happens afterwards.
        String shown = timer.getText().toString();
        // Thirty seconds of fake time would change a countdown that was still running; equal text
        // shows the timer stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown, timer.getText().toString());

        // Only the second run sees the submission endpoint down, so only its end-of-test
        // submission fails.
        StubServers.down(submission);
        Activity test = open(screen, intent);
        waitUntil("the test's words", () -> ((ViewPager) test.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
        // Advances fake time far enough for the whole timed run to reach its end and submit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // After the failed submission no result screen is started, so the test screen stays where
        // it is.
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    /** A unit's words screen, once its five words have come. */
    static <T extends Activity> T words(Class<T> screen, Intent intent) {
        T words = open(screen, intent);
        // The stub unit has exactly five words, and the count is polled because they load
        // asynchronously.
        waitUntil("the unit's words", () -> ((ListView) words.findViewById(R.id.content_view)).getCount() == 5);
        shadowOf(getMainLooper()).idle();
        return words;
    }

    /** The test button of a unit's words: the screen that the check opens. */
    static Intent testButton(Activity words) {
        words.findViewById(R.id.tv_word_test).performClick();
        // The button's check may go to the network first, so the started screen is polled for;
        // peek leaves it queued for getNextStartedActivity below.
        waitUntil("the check", () -> shadowOf(words).peekNextStartedActivity() != null);
        return shadowOf(words).getNextStartedActivity();
    }

    /**
     * Runs the timed test: each word must come in turn, 3 seconds each; word "wrong" is answered
     * wrongly, word "skipped" not at all, the others rightly. Returns the screen that it opens.
     */
    private static Intent runTest(Intent intent, int wrong, int skipped) {
        HighFrequencyWordsTestActivity test = open(HighFrequencyWordsTestActivity.class, intent);
        ViewPager pager = (ViewPager) test.findViewById(R.id.viewpager);
        // The pager's adapter exists before its words arrive, so the count is polled rather than
        // read at once.
        waitUntil("the test's words", () -> pager.getAdapter().getCount() > 0);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Running posted work first lets the pager create the page for word i before it is
            // looked up.
            shadowOf(getMainLooper()).idle();
            // Checked on every turn, this proves the pager moved exactly one page per 3-second
            // turn and skipped none.
            assertEquals(i, pager.getCurrentItem());
            Fragment page = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            // The expected word and meaning come from the page's own "content" argument, so the
            // check holds whatever words the server sends.
            WordsTest.Test word = page.getArguments().getParcelable("content");
            assertEquals(word.getWord(), ((TextView) page.getView().findViewById(R.id.tv_word)).getText().toString());
            ViewGroup choices = (ViewGroup) page.getView().findViewById(R.id.rv_info);
            assertEquals(4, choices.getChildCount());
            // When i is the skipped index the loop never runs, so that word gets no answer and its
            // turn runs out.
            for (int j = 0; j < choices.getChildCount() && i != skipped; j++) {
                String meaning = ((TextView) choices.getChildAt(j).findViewById(R.id.tv_item)).getText().toString();
                // Taps the first choice whose correctness differs from whether this word should be
                // wrong: the right meaning normally, the first wrong meaning for the wrong word.
                // Passing -1 for wrong and skipped matches no index, so every word is answered
                // rightly.
                if (meaning.equals(word.getMeaning()) != (i == wrong)) {
                    tap(choices.getChildAt(j));
                    break;
                }
            }
            // Each turn is advanced by its full 3 seconds even after an answer, which is what
            // moves the pager to the next word.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // After the last word the test submits, starts the result screen and finishes itself, so
        // the start is polled and finishing is asserted.
        waitUntil("the feedback", () -> shadowOf(test).peekNextStartedActivity() != null);
        assertTrue(test.isFinishing());
        return shadowOf(test).getNextStartedActivity();
    }

    private static JsonArray lastWrong(String unit) {
        // The stub keeps tests per user id and unit key, such as "high:2:1", with one entry per
        // submission. The last entry is therefore the latest run, and its "wrong" array holds that
        // run's missed words.
        JsonArray tests = StubServers.state().getAsJsonObject("tests")
                .getAsJsonObject(UserCenter.getInstance().getUser().getUid()).getAsJsonArray(unit);
        return tests.get(tests.size() - 1).getAsJsonObject().getAsJsonArray("wrong");
    }

    @Test
    public void wordsTabOpensTheBooksAndAGuestHasTheFirstUnitsOpen() {
        TestSupport.startServers();
        Intent oldSat = fromWordsTab(2);
        assertFalse(oldSat.getBooleanExtra("is_new", true));
        assertEquals(1, units(open(HighFrequencyListActivity.class, oldSat)).getExpandableListAdapter().getGroupCount());

        HighFrequencyListActivity lists = open(HighFrequencyListActivity.class, fromWordsTab(1));
        ExpandableListView view = units(lists);
        assertEquals(2, view.getExpandableListAdapter().getGroupCount());
        assertFalse(locked(view, 0, 0));
        assertTrue(locked(view, 0, 1));
        assertFalse(locked(view, 1, 0));
        // This expands group 0 first, so the next tapUnit finds the group already open and does
        // not collapse it.
        tapUnit(view, 1);
        // A guest tapping a locked unit is sent to WXEntryActivity instead of the unit.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        tapUnit(view, 0);
        Intent unit = shadowOf(lists).getNextStartedActivity();
        assertEquals("1", unit.getStringExtra("list"));
        assertEquals("1", unit.getStringExtra("sublist"));
        shadowOf(getMainLooper()).idle();
        assertTrue(screenText(lists.getWindow().getDecorView()).contains("Unit 1\n5词\nUnit 2\n5词\nUnit 3\n6词"));

        // Taking the menus endpoint down before pulling to refresh makes the reload fail and show
        // its failure text.
        StubServers.down("BNHighFrequencyTest/get_menus");
        TestSupport.pull(lists.findViewById(R.id.refresh_view));
        waitUntil("the failed reload", () -> screenText(lists.getWindow().getDecorView()).contains("刷新失败"));
    }

    @Test
    public void aSignedInUserHasTheUnitsAfterCleanTestsOpen() {
        TestSupport.startServers();
        TestSupport.signIn("13800000001", "654321");
        ExpandableListView view = units(open(HighFrequencyListActivity.class, fromWordsTab(1)));
        assertFalse(locked(view, 0, 1));
        assertFalse(locked(view, 0, 2));
        assertTrue(locked(view, 1, 1));

        // A brand-new user has no tests; tapping the second unit gives the pass-earlier-levels
        // toast and starts no screen.
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        HighFrequencyListActivity lists = open(HighFrequencyListActivity.class, fromWordsTab(1));
        view = units(lists);
        tapUnit(view, 1);
        assertEquals("请先通过前面的关卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lists).getNextStartedActivity());
    }

    @Test
    public void aUnitShowsItsWordsSpeaksThemAndAddsThemToMyWordsOnce() {
        TestSupport.startServers();
        Intent unit = new Intent().setClassName("com.zenrito.satxbs", HighFrequencyWordsListActivity.class.getName())
                .putExtra("list", "1").putExtra("sublist", "1");
        HighFrequencyWordsListActivity guest = words(HighFrequencyWordsListActivity.class, unit);
        ListView rows = (ListView) guest.findViewById(R.id.content_view);
        assertTrue(screenText(rows).startsWith("abate\nv.减少；减轻\nSynonyms: subside, diminish\nbenevolent\n"));
        rows.getChildAt(0).findViewById(R.id.ib_voice).performClick();
        assertEquals("abate", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        rows.getChildAt(0).findViewById(R.id.ib_add).performClick();
        assertEquals(WXEntryActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WXEntryActivity.class.getName(), testButton(guest).getComponent().getClassName());

        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        HighFrequencyWordsListActivity words = words(HighFrequencyWordsListActivity.class, unit);
        rows = (ListView) words.findViewById(R.id.content_view);
        String uid = UserCenter.getInstance().getUser().getUid();
        for (String message : new String[]{"添加成功", "已经添加过这个词"}) {
            // The toast is reset before each click, so the wait below sees this click's answer
            // rather than the earlier toast.
            ShadowToast.reset();
            rows.getChildAt(1).findViewById(R.id.ib_add).performClick();
            waitUntil("the answer to add", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        JsonArray mine = StubServers.state().getAsJsonObject("myWords").getAsJsonArray(uid);
        assertEquals(1, mine.size());
        assertEquals("benevolent", mine.get(0).getAsJsonObject().get("word").getAsString());
        // The stored entry records that it came from the high-frequency words.
        assertEquals("high", mine.get(0).getAsJsonObject().get("from").getAsString());
        Intent test = testButton(words);
        assertEquals(HighFrequencyWordsTestActivity.class.getName(), test.getComponent().getClassName());
        // A user with no result yet gets the test screen itself from the test button, carrying the
        // unit's sublist.
        assertEquals("1", test.getStringExtra("sublist"));
    }

    @Test
    public void theTimedTestGoesThroughEveryWordAndRecordsWrongAndUnansweredOnes() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        Intent unit = new Intent().setClassName("com.zenrito.satxbs", HighFrequencyWordsListActivity.class.getName())
                .putExtra("list", "2").putExtra("sublist", "1");
        // The arguments 1 and 4 make word 1 wrong and word 4 skipped, so two words are expected to
        // be recorded as wrong.
        Intent result = runTest(testButton(words(HighFrequencyWordsListActivity.class, unit)), 1, 4);
        assertEquals("[\"undermine\",\"zealous\"]", lastWrong("high:2:1").toString());

        HighFrequencyTestResultActivity shown = open(HighFrequencyTestResultActivity.class, result);
        ListView rows = (ListView) shown.findViewById(R.id.list_view);
        // Children are counted rather than entries, so the wait lasts until both wrong rows are
        // laid out.
        waitUntil("the wrong words", () -> rows.getChildCount() == 2);
        String text = screenText(shown.getWindow().getDecorView());
        assertTrue(text.contains("以下是你答错的单词"));
        assertTrue(text.contains("\nundermine\n") && text.contains("\nzealous\n"));
        shown.findViewById(R.id.tv_retest).performClick();
        assertEquals(HighFrequencyWordsTestActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTestLeftMidwayStopsAndALostSubmissionIsSaid() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        leaveThenLoseTheSubmission(HighFrequencyWordsTestActivity.class, new Intent().setClassName("com.zenrito.satxbs",
                HighFrequencyWordsTestActivity.class.getName()).putExtra("list", "1").putExtra("sublist", "1"),
                "BNHighFrequencyTest/high_frequency_words_test_feedback");
    }

    @Test
    public void aWrongWordKeepsTheNextUnitLockedAndACleanTestOpensIt() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        HighFrequencyListActivity lists = open(HighFrequencyListActivity.class, fromWordsTab(1));
        ExpandableListView view = units(lists);
        assertTrue(locked(view, 0, 1));
        tapUnit(view, 0);
        HighFrequencyWordsListActivity words = words(HighFrequencyWordsListActivity.class, shadowOf(lists).getNextStartedActivity());

        // Word 2 is answered wrongly and none is skipped, so exactly one wrong word is recorded.
        Intent result = runTest(testButton(words), 2, -1);
        assertEquals(1, lastWrong("high:1:1").size());
        HighFrequencyTestResultActivity shown = open(HighFrequencyTestResultActivity.class, result);
        waitUntil("the wrong word", () -> ((ListView) shown.findViewById(R.id.list_view)).getChildCount() == 1);
        assertTrue(locked(units(open(HighFrequencyListActivity.class, fromWordsTab(1))), 0, 1));

        // With a result the test button opens it (14); its retest runs the test again.
        assertEquals(HighFrequencyTestResultActivity.class.getName(), testButton(words).getComponent().getClassName());
        shown.findViewById(R.id.tv_retest).performClick();
        // The retest intent goes straight into runTest, and its open checks that the intent
        // targets the test screen.
        result = runTest(shadowOf(shown).getNextStartedActivity(), -1, -1);
        assertEquals(0, lastWrong("high:1:1").size());
        HighFrequencyTestResultActivity clean = open(HighFrequencyTestResultActivity.class, result);
        TextView tip = (TextView) clean.findViewById(R.id.tv_tip);
        waitUntil("the tip", () -> tip.getText().length() > 0);
        assertEquals("恭喜你，全部答对了！", tip.getText().toString());
        assertEquals(View.GONE, clean.findViewById(R.id.list_view).getVisibility());
        // The list screen opened at the start is polled rather than reopened, so it must reload by
        // itself after the clean result.
        waitUntil("the lists to reload", () -> view.getExpandableListAdapter().getGroupCount() > 0 && !locked(view, 0, 1));
        assertTrue(locked(view, 0, 2));
    }
}
