/*
 * Tests the advanced-words flow: the books and their sections with locks, a section's word list,
 * the timed five-second-a-question test, and its result screen. Screens are opened from intents
 * with the helpers shared from HighFrequencyTest, and the stub server's JSON state is read to
 * check the vocabulary book and the recorded tests. runTest drives the pager question by question,
 * advancing the main looper by each question's time, and returns the intent that the test starts
 * when done. Passing a test with no wrong answer unlocks the next section; a wrong answer keeps it
 * locked.
 */
package com.zenrito.satxbs.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedTest;
import com.zenrito.satxbs.view.widght.SATTitleButtonView;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static com.zenrito.satxbs.TestSupport.screenText;
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static com.zenrito.satxbs.activity.HighFrequencyTest.fromWordsTab;
import static com.zenrito.satxbs.activity.HighFrequencyTest.leaveThenLoseTheSubmission;
import static com.zenrito.satxbs.activity.HighFrequencyTest.locked;
import static com.zenrito.satxbs.activity.HighFrequencyTest.open;
import static com.zenrito.satxbs.activity.HighFrequencyTest.tap;
import static com.zenrito.satxbs.activity.HighFrequencyTest.tapUnit;
import static com.zenrito.satxbs.activity.HighFrequencyTest.testButton;
import static com.zenrito.satxbs.activity.HighFrequencyTest.units;
import static com.zenrito.satxbs.activity.HighFrequencyTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advanced words: books and sections, a section's words, the timed test and its result. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedWordsTest {

    /**
     * Opens section 1 of book 1; the expected extras are compared with what the lists screen
     * sends.
     */
    private static final Intent PART_1 = new Intent().setClassName("com.zenrito.satxbs", AdvancedWordsListActivity.class.getName())
            .putExtra("title", "Part 1").putExtra("aid", "1").putExtra("list", "1").putExtra("sublist", "1");
    /**
     * Same extras as PART_1, aimed at the test screen.
     */
    private static final Intent TEST_1 = new Intent(PART_1).setClassName("com.zenrito.satxbs", AdvancedTestActivity.class.getName());

    /** Runs the timed test, 5 seconds a question, choosing a wrong option for question "wrong" only. */
    private static Intent runTest(Intent intent, int wrong) {
        AdvancedTestActivity test = open(AdvancedTestActivity.class, intent);
        ViewPager pager = (ViewPager) test.findViewById(R.id.viewpager);
        waitUntil("the questions", () -> pager.getAdapter().getCount() > 0);
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Runs pending work so the page for question i is in place before it is read.
            shadowOf(getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // finds the current page's fragment.
            Fragment page = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            AdvancedTest.Data question = page.getArguments().getParcelable("content");
            ViewGroup options = (ViewGroup) page.getView().findViewById(R.id.rv_info);
            for (int j = 0; j < options.getChildCount(); j++) {
                String option = ((TextView) options.getChildAt(j).findViewById(R.id.tv_item)).getText().toString();
                // Taps the correct option unless i is the wrong question, then the first incorrect
                // one; wrong = -1 answers all correctly.
                if (option.equals(question.getAnswer()) != (i == wrong)) {
                    tap(options.getChildAt(j));
                    break;
                }
            }
            // Five seconds of looper time moves the pager to the next question.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // After the last question the test sends its answers, then starts the result screen.
        waitUntil("the feedback", () -> shadowOf(test).peekNextStartedActivity() != null);
        return shadowOf(test).getNextStartedActivity();
    }

    private static JsonArray book() {
        // The uid's vocabulary book in the server state; it can be null before anything is added.
        return StubServers.state().getAsJsonObject("book").getAsJsonArray(UserCenter.getInstance().getUser().getUid());
    }

    @Test
    public void wordsTabOpensTheBooksAndTheirSectionsWithLocks() {
        TestSupport.startServers();
        AdvancedListActivity lists = open(AdvancedListActivity.class, fromWordsTab(4));
        ExpandableListView view = units(lists);
        String text = screenText(lists.getWindow().getDecorView());
        // Both books appear as segment titles, followed by book A's two sections.
        assertTrue(text.contains("进阶词汇 A\n进阶词汇 B\nSection 1\nSection 2\n"));
        assertFalse(locked(view, 0, 0));
        // As a guest, section 1 is open and section 2 is locked.
        assertTrue(locked(view, 0, 1));
        tapUnit(view, 0);
        // A guest tapping a section is sent to the login screen.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        ViewGroup segments = (ViewGroup) ((SATTitleButtonView) lists.findViewById(R.id.segment_title_view)).getChildAt(0);
        segments.getChildAt(1).performClick();
        // The second segment shows book B, which has one section.
        waitUntil("book B", () -> view.getExpandableListAdapter().getGroupCount() == 1);
        ((SATTitleButtonView) lists.findViewById(R.id.segment_title_view)).setSegmentText(Arrays.asList("进阶词汇 A", "进阶词汇 B"));
        assertEquals(2, segments.getChildCount());

        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        lists = open(AdvancedListActivity.class, fromWordsTab(4));
        ExpandableListView signedIn = units(lists);
        tapUnit(signedIn, 1);
        // A signed-in user tapping a locked section gets a toast and no screen starts.
        assertEquals("请先通过前面的关卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lists).getNextStartedActivity());
        tapUnit(signedIn, 0);
        Intent part = shadowOf(lists).getNextStartedActivity();
        assertEquals(AdvancedWordsListActivity.class.getName(), part.getComponent().getClassName());
        // The section intent must carry each of PART_1's extras.
        for (String key : new String[]{"title", "aid", "list", "sublist"}) {
            assertEquals(PART_1.getStringExtra(key), part.getStringExtra(key));
        }
    }

    @Test
    public void aSectionShowsItsWordsSpeaksThemAndAddsThemToTheVocabularyBook() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        AdvancedWordsListActivity words = words(AdvancedWordsListActivity.class, PART_1);
        ListView rows = (ListView) words.findViewById(R.id.content_view);
        assertTrue(screenText(words.getWindow().getDecorView()).startsWith("Part 1\n"));
        // Rows alternate word and meaning, starting with the first two words.
        assertTrue(screenText(rows).startsWith("ameliorate\nv.改善\ncogent\nadj.有说服力的\n"));
        rows.getChildAt(1).findViewById(R.id.ib_voice).performClick();
        assertEquals("cogent", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // The first add gives the added toast, and adding the same word again gives the
        // already-there toast.
        for (String message : new String[]{"已加入生词本", "生词本中已有这个词"}) {
            ShadowToast.reset();
            rows.getChildAt(1).findViewById(R.id.ib_add).performClick();
            waitUntil("the answer to add", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        // The repeat add left one entry, stored with a space after the part of speech.
        assertEquals(1, book().size());
        assertEquals("adj. 有说服力的", book().get(0).getAsJsonObject().get("paraphrase").getAsString());
        // A section's test button leads to the test screen for the same book.
        Intent test = testButton(words);
        assertEquals(AdvancedTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("1", test.getStringExtra("aid"));
    }

    @Test
    public void theTestRecordsTheAnswersAndTheResultShowsThemByQuestion() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        AdvancedWordsListActivity words = words(AdvancedWordsListActivity.class, PART_1);
        // Answers question index 1 wrongly, then opens the result from the intent the test
        // started.
        AdvancedTestResultActivity result = open(AdvancedTestResultActivity.class, runTest(testButton(words), 1));
        JsonArray tests = StubServers.state().getAsJsonObject("tests")
                .getAsJsonObject(UserCenter.getInstance().getUser().getUid()).getAsJsonArray("advanced:1:1:1");
        // One test record, listing only the second question as wrong.
        assertEquals("[\"advanced:1-1-1-2\"]", tests.get(0).getAsJsonObject().get("wrong").toString());

        ExpandableListView view = (ExpandableListView) result.findViewById(R.id.content_view);
        waitUntil("the answers", () -> view.getExpandableListAdapter() != null);
        // The group indicator is removed so no arrow is drawn over the words.
        assertNull(ReflectionHelpers.getField(view, "mGroupIndicator")); // nothing drawn over the words
        shadowOf(getMainLooper()).idle();
        assertTrue(screenText(view).startsWith("ameliorate\nv. 改善\ncogent\nadj. 有说服力的\n"));
        int wrong = result.getResources().getColor(R.color.color_ff9797);
        for (int i = 0; i < 5; i++) {
            View row = view.getExpandableListAdapter().getGroupView(i, false, null, view);
            // Only row 1, the wrongly answered question, gets the wrong-answer background.
            assertEquals(i == 1, ((ColorDrawable) row.getBackground()).getColor() == wrong);
        }
        // Expands group 0 to show its options as child rows.
        view.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(screenText(view).startsWith("ameliorate\nv. 改善\n"));
        String options = "";
        // Brackets each of the four options drawn in the correct colour; only "improve" should be.
        for (int j = 0; j < 4; j++) {
            TextView option = (TextView) view.getExpandableListAdapter().getChildView(0, j, false, null, view).findViewById(R.id.tv_word);
            boolean right = option.getCurrentTextColor() == result.getResources().getColor(R.color.colorPrimaryDark);
            options += right ? "[" + option.getText() + "]" : "";
        }
        assertEquals("[improve]", options);
        view.getChildAt(0).findViewById(R.id.ib_add).performClick();
        waitUntil("the word in the book", () -> book() != null && book().size() == 1);
        assertEquals("ameliorate", book().get(0).getAsJsonObject().get("word_name").getAsString());

        // After a test, the section's test button leads to the result screen instead.
        assertEquals(AdvancedTestResultActivity.class.getName(), testButton(words).getComponent().getClassName());
        result.findViewById(R.id.tv_retest).performClick();
        assertEquals(AdvancedTestActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aThreeWordPartsResultShowsItsThreeOptionsAndAFailedReloadEnds() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        // List 2 is a part with three questions.
        AdvancedTestActivity test = open(AdvancedTestActivity.class, new Intent(TEST_1).putExtra("list", "2"));
        waitUntil("the questions", () -> ((ViewPager) test.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        // Twenty seconds with no taps lets all three five-second questions time out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil("the feedback", () -> shadowOf(test).peekNextStartedActivity() != null);
        AdvancedTestResultActivity result = open(AdvancedTestResultActivity.class, shadowOf(test).getNextStartedActivity());
        ExpandableListView view = (ExpandableListView) result.findViewById(R.id.content_view);
        waitUntil("the answers", () -> view.getExpandableListAdapter() != null);
        view.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        String text = screenText(view);
        // The expanded first question shows its word and three options.
        assertTrue(text, text.startsWith("astute\n") && text.contains("shrewd\n") && text.contains("harmless\n") && text.contains("condemn\n"));

        // Makes the result endpoint fail so pulling to refresh ends in the failure text.
        StubServers.down("BNHighFrequencyTest/advanced_test_result");
        TestSupport.pull(result.findViewById(R.id.refresh_view));
        waitUntil("the failed reload", () -> screenText(result.getWindow().getDecorView()).contains("刷新失败"));
    }

    @Test
    public void aTestLeftMidwayStopsAndALostSubmissionIsSaid() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        // Shared helper: leaving the test mid-way stops it, and a failed feedback call is
        // reported.
        leaveThenLoseTheSubmission(AdvancedTestActivity.class, TEST_1, "BNHighFrequencyTest/advanced_test_feedback");
    }

    @Test
    public void aWrongAnswerKeepsTheNextPartLockedAndACleanTestOpensIt() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Hana"), "secret1");
        AdvancedWordsListActivity words = words(AdvancedWordsListActivity.class, PART_1);
        // Answers the last question (index 4) wrongly.
        runTest(testButton(words), 4);
        ExpandableListView view = units(open(AdvancedListActivity.class, fromWordsTab(4)));
        assertTrue(locked(view, 0, 1));
        // The tested section now shows a date and time under its name, and section 2 stays locked.
        assertTrue(screenText(view).matches("Section 1\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nSection 2\n"));

        // The test button now opens the result screen, whose retest starts a new test.
        AdvancedTestResultActivity result = open(AdvancedTestResultActivity.class, testButton(words));
        result.findViewById(R.id.tv_retest).performClick();
        // A retest with every answer right unlocks section 2.
        runTest(shadowOf(result).getNextStartedActivity(), -1);
        assertFalse(locked(units(open(AdvancedListActivity.class, fromWordsTab(4))), 0, 1));
    }
}
