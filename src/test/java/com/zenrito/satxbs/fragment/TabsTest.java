/*
 * Robolectric tests of the first screen of the home, words, videos and user tabs, each loaded from
 * the stub servers. openTab and call are package helpers, and RankFragmentTest uses them too.
 * openTab builds a new MainActivity on each call, and call sends a raw GET to the backend for the
 * signed-in user, so tests can change server state and then open a tab again to see it.
 */
package com.zenrito.satxbs.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.activity.MainActivity;
import com.zenrito.satxbs.db.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first screens of the home, words, videos and user tabs, loaded from the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** Opens MainActivity, taps tab i and returns that tab's page. */
    static View openTab(int i) {
        // A new activity on each call means that a second openTab shows a page loaded afresh, as
        // the user-tab test relies on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.ll_bottom_tabs)).getChildAt(i).performClick();
        // The tag is the one FragmentPagerAdapter gives the page at position i of the main pager.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i).getView();
    }

    /** A GET of the backend with the signed-in user's token. */
    static void call(String query) throws Exception {
        // A user must be signed in, since the token and secret are read from UserCenter's user.
        try (InputStream in = new URL("http://api.vocab.example/index.php/?app=api&" + query
                + "&token=" + UserCenter.getInstance().getUser().getOauth_token()
                + "&secret=" + UserCenter.getInstance().getUser().getOauth_token_secret()).openStream()) {
            // Reading the whole body makes the request finish on the server before call returns,
            // and try-with-resources closes the stream.
            in.readAllBytes();
        }
    }

    @Test
    public void homeShowsSectionsWithThePaidPaperLockedAndTheGiftButton() {
        TestSupport.startServers();
        View page = openTab(0);
        TestSupport.waitUntil("the sections", () -> TestSupport.screenText(page).contains("2016 官方真题"));
        assertTrue(TestSupport.screenText(page).contains("2017 北美真题"));
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.content_view);
        // A click on the first row expands the first section.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitUntil("the papers", () -> TestSupport.screenText(page).contains("Test 2"));
        // Rows: section 1, Test 1, Test 2 (paid), section 2.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());
        // Only the paid paper shows the lock icon.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_lock).getVisibility());
        TestSupport.waitUntil("the gift button", () -> page.findViewById(R.id.ib_free).isShown());
    }

    @Test
    public void wordsTabShowsTheFourCategories() {
        TestSupport.startServers();
        View page = openTab(1);
        TestSupport.waitUntil("the categories", () -> TestSupport.screenText(page).contains("进阶词汇"));
        // The four categories must appear in exactly this order, with nothing else in the list.
        assertEquals("新SAT高频词汇\n旧SAT高频词汇\n阅读词汇\n进阶词汇\n",
                TestSupport.screenText(page.findViewById(R.id.content_view)));
    }

    @Test
    public void videosTabShowsTheVideoLists() {
        TestSupport.startServers();
        View page = openTab(2);
        TestSupport.waitUntil("the lists", () -> TestSupport.screenText(page).contains("文法专项"));
        String text = TestSupport.screenText(page);
        // Each list's title must be followed directly by its teacher's name.
        assertTrue(text, text.contains("阅读真题精讲\n王老师\n") && text.contains("文法专项\n李老师\n"));
    }

    @Test
    public void userTabShowsTheSignedInUserAndTheReadingTestEntry() throws Exception {
        TestSupport.startServers();
        String name = "User" + System.nanoTime() % 10000;
        TestSupport.signIn(TestSupport.newUser("pw1234", name), "pw1234");
        View page = openTab(4);
        TestSupport.waitUntil("the user's name", () -> TestSupport.screenText(page).contains(name));
        // The reading test entry stays hidden until the server holds a reading-words test result
        // for the user.
        assertFalse(page.findViewById(R.id.tv_reading_test).isShown());

        // Records a reading-words test result, after which a freshly opened user tab shows the
        // entry.
        call("mod=BNReadingWords&act=reading_words_test_feedback&list=1&sublist=1&result=%5B%5D");
        View again = openTab(4);
        TestSupport.waitUntil("the reading test entry", () -> again.findViewById(R.id.tv_reading_test).isShown());
        assertTrue(TestSupport.screenText(again).contains(name));
    }
}
