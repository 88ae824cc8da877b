/*
 * Robolectric tests that drive the vocabulary book's word test through its screens, against the
 * servers that TestSupport starts. Both tests follow the same path: sign in, add words with
 * addToBook, open the book, tap its test entry, then open the activity that this tap started. The
 * first test walks the ViewPager one question at a time. It answers, skips or taps "next", then
 * checks the list of missed words that replaces the pager. The second test has no assertions, so
 * it passes as long as nothing throws after the activity is destroyed right after an answer.
 */
package com.zenrito.satxbs.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.net.bean.WordTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.zenrito.satxbs.TestSupport.screenText;
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static com.zenrito.satxbs.activity.HighFrequencyTest.open;
import static com.zenrito.satxbs.activity.ReadingWordsTest.rows;
import static com.zenrito.satxbs.activity.VocabularyBuilderTest.addToBook;
import static com.zenrito.satxbs.activity.VocabularyBuilderTest.bookEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vocabulary book's word test: one word a page, then the words answered wrongly or not known. */
@RunWith(RobolectricTestRunner.class)
public class WordTestActivityTest {

    @Test
    public void eachAnswerMovesOnAndAfterTheLastWordTheWrongOnesAreShown() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Mei"), "secret1");
        addToBook("candid", "adj. 坦率的", "lucid", "adj. 清晰的", "terse", "adj. 简洁的");
        VocabularyBuilderActivity book = open(VocabularyBuilderActivity.class, bookEntry());
        // The book's list is checked for the three words just added, so the test below starts from
        // a known book.
        rows(book, R.id.list_view, 3);
        book.findViewById(R.id.tv_word_test).performClick();
        WordTestActivity test = open(WordTestActivity.class, shadowOf(book).getNextStartedActivity());
        ViewPager pager = (ViewPager) test.findViewById(R.id.viewpager);
        // The pager's adapter fills after the server answers, so the loop waits until all three
        // questions are there.
        waitUntil("the questions", () -> pager.getAdapter().getCount() == 3);

        String[] words = new String[3];
        for (int i = 0; i < 3; i++) {
            // Idling the main looper lets page i be created and laid out before its fragment and
            // views are looked up.
            shadowOf(getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", so this finds the fragment of page i.
            Fragment page = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            // The question order comes from the server, so each page's word is recorded in
            // words[i] and the checks after the loop go by it.
            WordTest.ListEntity question = page.getArguments().getParcelable("content");
            words[i] = question.getWord_name();
            assertEquals(words[i], ((TextView) page.getView().findViewById(R.id.tv_word)).getText().toString());
            ViewGroup choices = (ViewGroup) page.getView().findViewById(R.id.rv_info);
            assertEquals(4, choices.getChildCount());
            // The third word is skipped with "next" without an answer, so it should count as not
            // known.
            if (i == 2) {
                page.getView().findViewById(R.id.tv_next).performClick();
                continue;
            }
            // Word 0 is answered rightly, then "next" is tapped at once; word 1 is answered wrongly.
            for (int j = 0; j < 4; j++) {
                String letter = ((TextView) choices.getChildAt(j).findViewById(R.id.tv_option)).getText().toString();
                // For i 0 the condition needs the letter to equal the answer, so the right choice
                // is tapped. For i 1 it needs them to differ, so the first wrong choice is tapped.
                if (letter.equals(question.getAnswer()) == (i == 0)) {
                    choices.getChildAt(j).findViewById(R.id.tv_item).performClick();
                    break;
                }
            }
            if (i == 0) {
                page.getView().findViewById(R.id.tv_next).performClick();
            }
            // Advancing the clock one second lets any delayed move after an answer run. The check
            // at the loop's top then shows that word 1 moved on without a tap, and that word 0,
            // moved on at once by "next", went only one page.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(getMainLooper()).idle();
        // After the last word the pager is hidden and the list of missed words takes its place.
        assertEquals(View.GONE, pager.getVisibility());
        ListView wrong = (ListView) test.findViewById(R.id.list_view);
        // Two rows are expected: word 1, answered wrongly, and word 2, skipped.
        assertEquals(2, wrong.getChildCount());
        String text = screenText(test.getWindow().getDecorView());
        assertTrue(text, text.startsWith("单词测试\n以下是你答错的单词\n"));
        for (int i = 1; i < 3; i++) {
            // Maps a word back to the paraphrase given to addToBook, because the order in which
            // the server returned the words is not known.
            String paraphrase = words[i].equals("candid") ? "adj. 坦率的" : words[i].equals("lucid") ? "adj. 清晰的" : "adj. 简洁的";
            assertTrue(text, text.contains(words[i] + "\n" + paraphrase + "\n"));
        }
        // The word answered rightly must not appear among the missed words.
        assertTrue(text, !text.contains(words[0] + "\n"));
    }

    /** Leaving the test within a second of an answer. */
    @Test
    public void leavingRightAfterAnAnswerIsQuiet() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Mei"), "secret1");
        addToBook("candid", "adj. 坦率的");
        VocabularyBuilderActivity book = open(VocabularyBuilderActivity.class, bookEntry());
        rows(book, R.id.list_view, 1);
        book.findViewById(R.id.tv_word_test).performClick();
        // The controller is kept, not just the activity, so the test can pause, stop and destroy
        // it itself.
        ActivityController<WordTestActivity> test = Robolectric.buildActivity(WordTestActivity.class,
                shadowOf(book).getNextStartedActivity()).setup();
        waitUntil("the question", () -> ((ViewPager) test.get().findViewById(R.id.viewpager)).getAdapter().getCount() == 1);
        shadowOf(getMainLooper()).idle();
        Fragment page = test.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        ((ViewGroup) page.getView().findViewById(R.id.rv_info)).getChildAt(0).findViewById(R.id.tv_item).performClick();
        // The test leaves through the back button and tears the activity down right after the
        // answer, before its one-second delay has passed.
        test.get().findViewById(R.id.ib_back).performClick();
        test.pause().stop().destroy();
        // Running the clock on makes whatever the answer scheduled run against the destroyed
        // activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
