/*
 * Tests the vocabulary book reached from the user tab. addToBook puts words straight into the
 * signed-in user's book through the server, and bookEntry taps the entry and returns the intent it
 * started. The main test checks the listed words, the speech of a word, and a deletion that shows
 * in the list, in a toast and in the server's stored book. A guest's tap starts WXEntryActivity
 * instead.
 */
package com.zenrito.satxbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServers;

import static com.zenrito.satxbs.TestSupport.screenText;
import static com.zenrito.satxbs.TestSupport.waitUntil;
import static com.zenrito.satxbs.activity.HighFrequencyTest.open;
import static com.zenrito.satxbs.activity.ReadingWordsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The vocabulary book from the user tab: its words, speech and deletion; a guest goes to log in. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyBuilderTest {

    /** Adds words to the signed-in user's book as the article lookup does (word, paraphrase pairs). */
    static void addToBook(String... words) {
        // The signed-in user's oauth token and secret authorise each request, so a user must be
        // signed in first.
        User user = UserCenter.getInstance().getUser();
        // Words come in pairs, word then paraphrase; an odd count makes words[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < words.length; i += 2) {
            // Only the paraphrase is URL-encoded; the word goes into the query as given, so it
            // should be plain letters like those used here.
            try (InputStream in = new URL("http://api.vocab.example/index.php/?app=api&mod=UserWords&act=add_user_word"
                    + "&oauth_token=" + user.getOauth_token() + "&oauth_token_secret=" + user.getOauth_token_secret()
                    + "&word_name=" + words[i] + "&paraphrase=" + URLEncoder.encode(words[i + 1], "UTF-8")).openStream()) {
                // Reading the body makes each add finish before the next one and before the book
                // is opened.
                in.readAllBytes();
            } catch (IOException e) {
                // Wrapped as unchecked, so callers need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Taps the user tab's vocabulary book entry; returns the screen that it starts. */
    static Intent bookEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tabs)).getChildAt(4).performClick();
        // The tap on child 4 of the bottom tabs above opens the user tab, whose vocabulary book
        // entry is tapped here.
        main.findViewById(R.id.tv_vocabulary_builder).performClick();
        // For a guest the started intent names WXEntryActivity, and for a signed-in user
        // VocabularyBuilderActivity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theBookListsTheUsersWordsSpeaksThemAndDeletesOneOnTheServer() {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("secret1", "Mei"), "secret1");
        addToBook("candid", "adj. 坦率的", "lucid", "adj. 清晰的");
        VocabularyBuilderActivity book = open(VocabularyBuilderActivity.class, bookEntry());
        ListView list = rows(book, R.id.list_view, 2);
        // The words appear in the order they were added.
        assertEquals("candid\nadj. 坦率的\nlucid\nadj. 清晰的\n", screenText(list));
        list.getChildAt(1).findViewById(R.id.ib_voice).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("lucid", shadowOf(speech).getLastSpokenText());

        // The long click goes straight to the list's listener with position 0, the row of candid.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("从生词本删除candid？", shadowOf(dialog).getMessage().toString());
        // Here the negative button is the one that confirms the deletion.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The deletion finishes asynchronously, so the wait needs both the toast and the list
        // shrinking to one row.
        waitUntil("the deletion", () -> "已从生词本删除".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 1);
        assertEquals("lucid\nadj. 清晰的\n", screenText(list));
        // The stub server keeps each user's book under the user's uid in its state.
        JsonArray kept = StubServers.state().getAsJsonObject("book").getAsJsonArray(UserCenter.getInstance().getUser().getUid());
        assertEquals(1, kept.size());
        assertEquals("lucid", kept.get(0).getAsJsonObject().get("word_name").getAsString());
    }

    @Test
    public void aGuestIsSentToLogIn() {
        TestSupport.startServers();
        assertEquals(WXEntryActivity.class.getName(), bookEntry().getComponent().getClassName());
    }
}
