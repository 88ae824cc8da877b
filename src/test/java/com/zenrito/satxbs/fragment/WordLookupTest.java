/*
 * Robolectric tests of word lookup in a paper's article, and of adding a word to the vocabulary
 * book kept on the server and removing it again. openArticle opens the first passage and keeps its
 * controller in paper. tapWord sends a real touch at a word's position, computed from the text
 * layout, and waits for the popup. The helpers popup and text read the latest shown popup, and
 * book reads the server's saved words through StubServers.state(). leavePaper runs after each test
 * and also on request, destroying the paper so that its popup and speech engine are released.
 */
package com.zenrito.satxbs.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.activity.RealQuestionDetailActivity;
import com.zenrito.satxbs.activity.RealQuestionExpandTest;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word lookup in a paper's article, and the vocabulary book that the server keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so that a tap lands on the word under it
public class WordLookupTest {

    private ActivityController<RealQuestionDetailActivity> paper;
    private TextView article;

    /** Opens the first passage of paper 1 from its passage list, on its article page. */
    private void openArticle() {
        // openPassage gives the intent that the passage row would start.
        paper = Robolectric.buildActivity(RealQuestionDetailActivity.class, RealQuestionExpandTest.openPassage(1)).setup();
        TestSupport.waitUntil("article", () -> TestSupport.screenText(paper.get().getWindow().getDecorView())
                .contains("embodied the community"));
        // The article sits on the first page of the paper's pager, found by FragmentPagerAdapter's
        // tag for position 0.
        article = (TextView) paper.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.tv_article);
    }

    /** Taps the first occurrence of word in the article, down then up on it, and waits for its popup. */
    private PopupWindow tapWord(String word) {
        // One is added so the tap lands on the word's second character, inside it, not at its
        // border. If the word is absent, indexOf gives -1 and the tap falls on the text's first
        // character.
        int offset = article.getText().toString().indexOf(word) + 1;
        Layout layout = article.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the character's horizontal position plus the padding, and y is the middle of its
        // line. For example, a line from 40 to 80 with top padding 8 gives y 68.
        float x = article.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = article.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap, not a long press.
        article.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        article.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The popup may show before its texts load, so the wait also needs the word to match and a
        // translation to be present.
        TestSupport.waitUntil("the popup of " + word, () -> popup() != null && text(R.id.tv_word).equals(word)
                && !text(R.id.tv_translation).isEmpty());
        return popup();
    }

    private static PopupWindow popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a showing window counts, so a dismissed popup reads as null.
        return window != null && window.isShowing() ? window : null;
    }

    private static String text(int id) {
        // Assumes a popup is showing; with none, popup() is null and this throws.
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private static JsonArray book(String uid) {
        JsonArray book = StubServers.state().getAsJsonObject("book").getAsJsonArray(uid);
        // A user with no saved words has no entry under "book", which is read as an empty array.
        return book == null ? new JsonArray() : book;
    }

    @After
    public void leavePaper() {
        if (paper != null) {
            // Setting the field to null keeps the @After call from destroying a paper that a test
            // has already left.
            paper.pause().stop().destroy(); // the popup is shared while the paper lives
            paper = null;
        }
    }

    @Test
    public void aUserLooksUpAWordAndAddsItToAndRemovesItFromTheVocabularyBook() {
        TestSupport.startServers();
        String uid = TestSupport.signIn(TestSupport.newUser("pass12", "Reader"), "pass12").getUid();
        openArticle();
        PopupWindow window = tapWord("embodied");
        // The engine is kept so the test can later check that it was reused and then shut down.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("英[ɪmˈbɒdid]美[ɪmˈbɑːdid]", text(R.id.tv_phonetic).trim());
        assertEquals("v. 体现；代表（embody 的过去式）", text(R.id.tv_translation).trim());
        window.getContentView().findViewById(R.id.tv_vocabulary_builder).performClick();
        TestSupport.waitUntil("added", () -> text(R.id.tv_vocabulary_builder).equals("取消收藏"));
        assertEquals("已加入生词本", ShadowToast.getTextOfLatestToast());
        // The server stores the word and its paraphrase exactly as the popup showed them.
        assertEquals("{\"word_name\":\"embodied\",\"paraphrase\":\"v. 体现；代表（embody 的过去式）\"}",
                book(uid).get(0).toString());

        window.getContentView().performClick(); // a tap on the popup closes it
        assertNull(popup());
        window = tapWord("embodied"); // a new popup, whose button the server's book sets
        assertSame(speech, ShadowTextToSpeech.getLastTextToSpeechInstance()); // one speech engine per article
        TestSupport.waitUntil("in the book", () -> text(R.id.tv_vocabulary_builder).equals("取消收藏"));
        window.getContentView().findViewById(R.id.tv_vocabulary_builder).performClick();
        TestSupport.waitUntil("removed", () -> text(R.id.tv_vocabulary_builder).equals("加入生词本"));
        assertEquals(0, book(uid).size());
        leavePaper();
        // Leaving the paper shuts down its speech engine.
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void aSecondPaperLooksUpAWordWhileTheFirstPapersPopupShows() {
        TestSupport.startServers();
        openArticle();
        PopupWindow first = tapWord("embodied");
        // openArticle overwrites paper, so the first controller is kept here and destroyed by hand
        // at the end. The @After method cleans up only the second one.
        ActivityController<RealQuestionDetailActivity> firstPaper = paper;
        openArticle(); // the passage again, as a second tap on its row opens it
        tapWord("preserved");
        // Showing the second paper's popup hides the first paper's popup.
        assertFalse(first.isShowing());
        firstPaper.pause().stop().destroy();
    }

    @Test
    public void aGuestLooksUpAWordAndIsSentToLogInToKeepIt() {
        TestSupport.startServers();
        openArticle();
        PopupWindow window = tapWord("preserved");
        // The translation keeps the line break that the server sent with it.
        assertEquals("v. 保护；保存（preserve 的过去分词）\r\n", text(R.id.tv_translation));
        shadowOf(Looper.getMainLooper()).idle(); // the popup's layout after its texts
        TextView word = window.getContentView().findViewById(R.id.tv_word);
        assertEquals(1, word.getLineCount());
        // Each text's laid-out height must fit its view, and each view must end within its parent,
        // so nothing is cut off.
        for (int id : new int[] {R.id.tv_phonetic, R.id.tv_translation}) { // whole, inside the popup
            TextView shown = window.getContentView().findViewById(id);
            assertTrue(shown.getLayout().getHeight() <= shown.getHeight()
                    && shown.getBottom() <= ((View) shown.getParent()).getHeight());
        }
        window.getContentView().findViewById(R.id.tv_vocabulary_builder).performClick();
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(paper.get()).getNextStartedActivity().getComponent().getClassName());
        // For a guest the button keeps its add label, because nothing was saved.
        assertEquals("加入生词本", text(R.id.tv_vocabulary_builder));
    }
}
