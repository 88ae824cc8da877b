/*
 * Follows videos to the player activity from the videos tab, from a list of videos and from a
 * question's explanation; the player must set the VideoView's URI to VIDEOS plus the vid and
 * ".mp4". tapRow checks that a tap started the expected activity and builds it, and openFirstList
 * goes from the third bottom tab to the first video list and waits until both its rows have
 * loaded. views reads the stub server's view count for a video. In this data video 1 is open to
 * anyone and video 2 is protected.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos: the videos tab, a list's videos and the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final String VIDEOS = "http://api.vocab.example/video/";

    /** Taps the row at position of the list and returns the activity that the tap started. */
    private static <T extends Activity> T tapRow(Activity from, View listView, int position, Class<T> next) {
        ListView list = (ListView) listView;
        // The row position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started some other screen.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The first video list's screen, opened from the videos tab. */
    private static VideoSublistActivity openFirstList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tabs)).getChildAt(2).performClick();
        // Tapping child 2 of the bottom tabs selects pager item 2 of vp_main, whose fragment is
        // found by its FragmentPagerAdapter tag.
        View page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":2").getView();
        TestSupport.waitUntil("the video lists", () -> TestSupport.screenText(page).contains("阅读真题精讲"));
        VideoSublistActivity list = tapRow(main, page.findViewById(R.id.content_view), 0, VideoSublistActivity.class);
        View root = list.getWindow().getDecorView();
        // The protected video's title is in the second row, so this waits for both rows, not just
        // the first.
        TestSupport.waitUntil("the list's videos", () -> TestSupport.screenText(root).contains("精讲（会员）"));
        return list;
    }

    private static int views(String vid) {
        // A video with no entry in the server's views counts as 0.
        return StubServers.state().getAsJsonObject("views").has(vid)
                ? StubServers.state().getAsJsonObject("views").get(vid).getAsInt() : 0;
    }

    @Test
    public void aVideoOfAListPlays() {
        TestSupport.startServers();
        // Read before opening, so the check below is an increase of exactly one from whatever
        // count the server already holds.
        int viewsBefore = views("1");
        VideoSublistActivity list = openFirstList();
        View root = list.getWindow().getDecorView();
        assertTrue(TestSupport.screenText(root).startsWith("阅读真题精讲\nTest 1 Passage 1 精讲\n"));
        ListView videos = (ListView) list.findViewById(R.id.content_view);
        // is_password is hidden for row 0 and shown for row 1, the protected video.
        assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.is_password).getVisibility());
        assertEquals(View.VISIBLE, videos.getChildAt(1).findViewById(R.id.is_password).getVisibility());

        YouKuVideoPlayerActivity player = tapRow(list, videos, 0, YouKuVideoPlayerActivity.class);
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        TestSupport.waitUntil("playing", () -> (VIDEOS + "1.mp4").equals(shadowOf(video).getVideoURIString()));
        assertTrue(TestSupport.screenText(player.getWindow().getDecorView()).contains("Test 1 Passage 1 精讲"));
        // Playing video 1 adds one view on the server.
        assertEquals(viewsBefore + 1, views("1"));
    }

    @Test
    public void aProtectedVideoSendsAGuestToLogInAndPlaysForASignedInUser() {
        TestSupport.startServers();
        VideoSublistActivity list = openFirstList();
        YouKuVideoPlayerActivity player = tapRow(list, list.findViewById(R.id.content_view), 1,
                YouKuVideoPlayerActivity.class);
        // A guest's player finishes itself, starts WXEntryActivity and never sets a video URI.
        TestSupport.waitUntil("the guest leaves", player::isFinishing);
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        TestSupport.signIn(TestSupport.newUser("pw1234", "Viewer"), "pw1234");
        // New list and player screens are built after sign-in, so they see the signed-in user.
        list = openFirstList();
        player = tapRow(list, list.findViewById(R.id.content_view), 1, YouKuVideoPlayerActivity.class);
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        TestSupport.waitUntil("playing", () -> (VIDEOS + "2.mp4").equals(shadowOf(video).getVideoURIString()));
    }

    @Test
    public void aQuestionsVideoExplanationOpensThePlayerWithItsVideo() {
        TestSupport.startServers();
        // The intent is built directly rather than through the passage list, with an empty explain
        // extra and the extras of passage 1 of paper 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealQuestionDetailActivity.class)
                .putExtra("article", "The city council debated.").putExtra("explain", "")
                .putExtra("passage_name", "Passage 1: The Old Library").putExtra("passage_sid", "1")
                .putExtra("sid", "1").putExtra("begin", "1").putExtra("end", "2").putExtra("pid", "1");
        RealQuestionDetailActivity paper = Robolectric.buildActivity(RealQuestionDetailActivity.class, intent)
                .setup().get();
        // tv_video exists only once a question page is in the hierarchy, so this waits for the
        // questions to load.
        TestSupport.waitUntil("the questions", () -> paper.findViewById(R.id.tv_video) != null);
        paper.findViewById(R.id.tv_examination).performClick();
        TestSupport.waitUntil("question 1", () -> paper.findViewById(R.id.tv_video).isShown());
        paper.findViewById(R.id.tv_video).performClick();
        Intent next = shadowOf(paper).getNextStartedActivity();
        assertEquals(YouKuVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player is built from the intent the tap started, which names video 1, so it plays
        // 1.mp4 and shows that video's title.
        YouKuVideoPlayerActivity player = Robolectric.buildActivity(YouKuVideoPlayerActivity.class, next).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        TestSupport.waitUntil("playing", () -> (VIDEOS + "1.mp4").equals(shadowOf(video).getVideoURIString()));
        assertTrue(TestSupport.screenText(player.getWindow().getDecorView()).contains("Test 1 Passage 1 精讲"));
    }
}
