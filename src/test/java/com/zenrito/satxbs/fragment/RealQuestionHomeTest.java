/*
 * Robolectric tests of the home tab's expandable list of sections and papers, its pull-to-refresh
 * and its ad dialog. openHome builds a fresh MainActivity and stores it and its list in the fields
 * main and list, which tapRow then uses. openHome must therefore run before tapRow, and again
 * after the user changes, as the locked-paper test does after signing in. tapRow clicks a row by
 * its flat position and returns the intent it started, or null.
 */
package com.zenrito.satxbs.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.activity.MainActivity;
import com.zenrito.satxbs.activity.RealQuestionExpandActivity;
import com.zenrito.satxbs.activity.WebViewActivity;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: sections that expand and collapse, free and locked papers, the ads. */
@RunWith(RobolectricTestRunner.class)
public class RealQuestionHomeTest {

    private MainActivity main;
    private ExpandableListView list;

    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) main.findViewById(R.id.content_view);
        TestSupport.waitUntil("sections", () -> TestSupport.screenText(list).contains("2017 北美真题"));
    }

    /** Taps the row at a flat position; returns what it started, if anything. */
    private Intent tapRow(int flat) {
        // getChildAt counts only visible rows, so the flat position is shifted by the first
        // visible one. For example, flat 2 with first visible 0 gives child 2.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        TestSupport.waitUntil("layout", () -> true);
        // Robolectric returns null here when nothing was started, which is what the signed-in case
        // checks.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aSectionExpandsAndCollapsesAndAFreePaperOpensItsPassages() {
        TestSupport.startServers();
        openHome();
        assertFalse(TestSupport.screenText(list).contains("Test 1"));
        // Flat row 0 is the first section. Expanding it puts its papers Test 1 and Test 2 at flat
        // rows 1 and 2.
        tapRow(0);
        assertTrue(TestSupport.screenText(list).contains("2016 官方真题\nTest 1\nTest 2\n2017 北美真题"));
        Intent next = tapRow(1);
        assertEquals(RealQuestionExpandActivity.class.getName(), next.getComponent().getClassName());
        // The three extras are joined so that one assertion checks the paper's name, section id
        // and paper id together.
        assertEquals("Test 1/1/1", next.getStringExtra("name") + "/" + next.getStringExtra("sid") + "/" + next.getStringExtra("pid"));
        tapRow(0);
        assertFalse(TestSupport.screenText(list).contains("Test 1"));
    }

    @Test
    public void aLockedPaperSendsAGuestToLogInAndShowsAUserTheServiceDialog() {
        TestSupport.startServers();
        openHome();
        tapRow(0);
        // A guest who taps the paid paper is sent to the login activity, and no dialog is shown.
        assertEquals(WXEntryActivity.class.getName(), tapRow(2).getComponent().getClassName()); // Test 2, paid
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.signIn("13800000000", "123456");
        openHome();
        tapRow(0);
        assertNull(tapRow(2));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("如需解锁，请联系微信客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With checkActivities on, Robolectric throws when an intent resolves to no installed
        // activity, so starting QQ fails and the app falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ on this device
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullToRefreshWithoutTheNetworkEndsAsFailed() {
        TestSupport.startServers();
        openHome();
        // The section endpoint now fails, so the refresh below can only end in failure.
        StubServers.down("BNNewSat/sat_bn_section");
        // The list's parent is the pull-to-refresh layout that TestSupport.pull drags.
        View layout = (View) list.getParent();
        TestSupport.pull(layout);
        TestSupport.waitUntil("the failed refresh", () -> TestSupport.screenText(layout).contains("刷新失败"));
    }

    @Test
    public void theGiftButtonShowsTheAdsAndAnArticleAdOpensItsPage() {
        TestSupport.startServers();
        openHome();
        View gift = main.findViewById(R.id.ib_free);
        TestSupport.waitUntil("gift button", () -> gift.isShown());
        gift.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewpager);
        // A width above 0 means the pager has been laid out, which the getLeft check below needs.
        TestSupport.waitUntil("ad pages", () -> pager.getChildCount() == 2 && pager.getWidth() > 0);
        assertTrue(dialog.findViewById(R.id.indicator).isShown());
        // The pager's child order need not match page order, so the page at left 0, the one on
        // screen, is picked.
        View first = pager.getChildAt(pager.getChildAt(0).getLeft() == 0 ? 0 : 1); // the ad of type "2"
        first.findViewById(R.id.img).performClick();
        // Tapping an article ad closes the dialog before the web page opens.
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started intent is built into a real WebViewActivity so its title and loaded URL can
        // be checked.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertTrue(TestSupport.screenText(page.getWindow().getDecorView()).contains("文章分享"));
        assertEquals("http://api.vocab.example/article/1.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
