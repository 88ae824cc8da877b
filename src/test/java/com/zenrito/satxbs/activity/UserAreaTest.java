/*
 * Tests the user tab's entries, starting from AccountTest.userTab, with HighFrequencyTest.open
 * building each started screen from its intent and ReadingWordsTest.rows fetching a list with its
 * expected row count. The shared articles test follows a tap from the article list to a web page;
 * the about test reads the app's name and version; the chat test checks the view intents started
 * from the user tab and from a locked paper, and the toast shown when nothing can handle them.
 */
package com.zenrito.satxbs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.zenrito.satxbs.TestSupport.screenText;
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static com.zenrito.satxbs.activity.HighFrequencyTest.open;
import static com.zenrito.satxbs.activity.ReadingWordsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user area's shared articles, about and QQ entries, with and without QQ. */
@RunWith(RobolectricTestRunner.class)
public class UserAreaTest {

    @Test
    public void sharedArticlesAreListedAndOneOpensItsPage() {
        TestSupport.startServers();
        MainActivity main = AccountTest.userTab();
        main.findViewById(R.id.tv_share).performClick();
        SharedArticleListActivity articles = open(SharedArticleListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = rows(articles, R.id.list_view, 2);
        assertEquals("SAT 阅读备考指南\n如何高效背单词\n", screenText(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume the
        // start that getNextStartedActivity takes next.
        waitUntil("the article", () -> shadowOf(articles).peekNextStartedActivity() != null);
        WebViewActivity page = open(WebViewActivity.class, shadowOf(articles).getNextStartedActivity());
        assertTrue(screenText(page.getWindow().getDecorView()).startsWith("如何高效背单词\n"));
        // The web view loads the page of article 2, the row that was tapped.
        assertEquals("http://api.vocab.example/article/2.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        TestSupport.startServers();
        MainActivity main = AccountTest.userTab();
        main.findViewById(R.id.tv_about).performClick();
        AboutActivity about = open(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(screenText(about.getWindow().getDecorView()).contains("SAT小伴\n版本 1.0\n"));
    }

    @Test
    public void theQqEntriesOfTheUserTabAndOfALockedPaperStartQqChats() {
        TestSupport.startServers();
        MainActivity main = AccountTest.userTab();
        main.findViewById(R.id.tv_qq).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The user tab's chat URI carries a different uin from the locked paper's, checked at the
        // end.
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890&version=1"), chat.getData());
        // Without QQ nothing handles the chat: the user tab says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.tv_qq).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        // Checking is turned off again, so later starts in this test are recorded rather than
        // failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The home screen below is built after sign-in, so it loads its papers for a signed-in
        // user.
        TestSupport.signIn(TestSupport.newUser("secret1", "Mei"), "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView papers = (ExpandableListView) home.findViewById(R.id.content_view);
        waitUntil("the sections", () -> screenText(papers).contains("2017 北美真题"));
        // Tapping group 0 expands the first section; idling the main looper lets its children be
        // laid out before child position 2, Test 2, is tapped.
        papers.performItemClick(papers.getChildAt(0), 0, papers.getItemIdAtPosition(0));
        shadowOf(getMainLooper()).idle();
        papers.performItemClick(papers.getChildAt(2), 2, papers.getItemIdAtPosition(2)); // Test 2, paid
        // The lock dialog's positive button starts the chat; idling runs any work the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"), chat.getData());
    }
}
