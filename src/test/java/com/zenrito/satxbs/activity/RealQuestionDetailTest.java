/*
 * Drives RealQuestionDetailActivity under Robolectric, reached the way a user reaches it:
 * RealQuestionExpandTest.openPassage taps a row of paper 1's passage list and hands back the
 * intent that the tap started. openPassage fills the shared fields paper, pager and chooser, so it
 * must run before any other helper. page() lets a page change settle and finds the current page's
 * fragment, and option and analysis read views from that page. Answers are checked through option
 * text colours, the chooser's mark colours and the seek bar's progress.
 */
package com.zenrito.satxbs.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paper: the article with its gist, the questions, the chooser and the video explanation. */
@RunWith(RobolectricTestRunner.class)
public class RealQuestionDetailTest {

    private RealQuestionDetailActivity paper;
    private ViewPager pager;
    private ViewGroup chooser;

    /** Opens a passage of paper 1 from its passage list and waits for its questions. */
    private void openPassage(int row, int questions) {
        // Row must be a passage row of the list (1 or 3); a separator row starts nothing and
        // leaves a null intent.
        paper = Robolectric.buildActivity(RealQuestionDetailActivity.class, RealQuestionExpandTest.openPassage(row))
                .setup().get();
        pager = (ViewPager) paper.findViewById(R.id.viewpager);
        chooser = (ViewGroup) paper.findViewById(R.id.fl_scene_container);
        // Page 0 holds the article and the questions follow it, so a passage with two questions
        // gives an adapter count of 3.
        TestSupport.waitUntil("questions", () -> pager.getAdapter().getCount() == questions + 1);
    }

    /** The page on screen, once a smooth page change has run its frames. */
    private View page() {
        // Sixty 16 ms frames advance about 0.96 s of looper time, and computeScroll on each frame
        // lets the pager step its scroll, so a smooth change to another item has finished before
        // the fragment is looked up.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // The tag is the one FragmentPagerAdapter gives its fragments, built from the pager's id
        // and the item position.
        return paper.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem()).getView();
    }

    private TextView option(int i) {
        // i counts from zero over the page's rv_info children, so option(1) is choice B; each call
        // goes through page() and runs its frames again.
        return (TextView) ((ViewGroup) page().findViewById(R.id.rv_info)).getChildAt(i).findViewById(R.id.tv_item);
    }

    /** The explanation under the options (below the edge of a small screen). */
    private String analysis() {
        return ((TextView) page().findViewById(R.id.tv_analysis)).getText().toString();
    }

    private int color(int id) {
        return paper.getResources().getColor(id);
    }

    /** Opens the chooser and waits for the question numbers; returns the marks' colours. */
    private int[] openChooser(String numbers) {
        paper.findViewById(R.id.tv_choose_question).performClick();
        TestSupport.waitUntil("chooser", () -> TestSupport.screenText(chooser).equals(numbers));
        int[] colors = new int[chooser.getChildCount()];
        for (int i = 0; i < colors.length; i++) {
            // Each mark's tv_item background must be a ColorDrawable, or this cast throws
            // ClassCastException.
            colors[i] = ((ColorDrawable) chooser.getChildAt(i).findViewById(R.id.tv_item).getBackground()).getColor();
        }
        return colors;
    }

    @Test
    public void theArticleThenAQuestionAnsweredAndMarkedInTheChooser() {
        TestSupport.startServers();
        openPassage(1, 2);
        assertTrue(TestSupport.screenText(page()).contains("The city council debated whether the old library"));
        View gist = page().findViewById(R.id.ll_explain);
        assertFalse(gist.isShown());
        page().findViewById(R.id.tv_article_translation).performClick();
        TestSupport.waitUntil("gist", () -> TestSupport.screenText(gist).contains("市议会争论老图书馆应保留还是拆除"));

        paper.findViewById(R.id.tv_examination).performClick();
        pager.setCurrentItem(2); // a swipe to question 2, which has five options
        assertTrue(TestSupport.screenText(page()).contains("2.\tAs used in the passage, \"embodied\" most nearly means"));
        // option(4) is the fifth choice; its parent row's text puts the letter and the word on
        // separate lines.
        assertEquals("E\nignored\n", TestSupport.screenText((View) option(4).getParent()));
        assertEquals("", analysis());
        option(1).performClick(); // B, right
        assertTrue(analysis().contains("embodied 意为“体现、代表”"));
        assertEquals(color(R.color.colorPrimary), option(1).getCurrentTextColor());
        assertEquals(1, ((SeekBar) paper.findViewById(R.id.sbr)).getProgress());

        int[] marks = openChooser("1\n2\n");
        // Question 1 is not answered in this test and keeps color_ffd486, while question 2,
        // answered right, takes colorPrimary like its option.
        assertEquals(color(R.color.color_ffd486), marks[0]);
        assertEquals(color(R.color.colorPrimary), marks[1]);
        chooser.getChildAt(0).findViewById(R.id.tv_item).performClick();
        // Number 1 leads to pager item 1, because item 0 is the article.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(chooser.isShown());
        page().findViewById(R.id.tv_video).performClick(); // question 1 has a video explanation
        Intent video = shadowOf(paper).getNextStartedActivity();
        assertEquals(YouKuVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("vid"));
    }

    @Test
    public void aWrongChoiceIsMarkedWrongAndAQuestionIsAnsweredOnce() {
        TestSupport.startServers();
        // Row 3 opens Passage 2, whose questions are numbered 3 and 4, as the chooser shows at the
        // end.
        openPassage(3, 2);
        pager.setCurrentItem(1);
        assertFalse(page().findViewById(R.id.tv_video).isClickable()); // no video for this question
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ on this device
        // With activity checking on, starting an intent that no activity resolves throws, and the
        // screen answers with the toast instead.
        page().findViewById(R.id.tv_jump_wx).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        option(2).performClick(); // C, the answer is A
        // A wrong choice takes color_ff9797, and the analysis appears all the same.
        assertEquals(color(R.color.color_ff9797), option(2).getCurrentTextColor());
        assertTrue(analysis().contains("主语 Urban gardens 需要谓语动词"));
        int before = option(0).getCurrentTextColor();
        option(0).performClick();
        // The question is already answered, so the second tap leaves A's colour unchanged.
        assertEquals(before, option(0).getCurrentTextColor());
        assertEquals(2, ((SeekBar) paper.findViewById(R.id.sbr)).getProgress());
        // Question 3's mark takes the same color_ff9797 as its wrong option.
        assertEquals(color(R.color.color_ff9797), openChooser("3\n4\n")[0]);
    }
}
