/*
 * Exercises RealQuestionExpandActivity, which lists paper 1's passages under reading and writing
 * separators and starts RealQuestionDetailActivity for a tapped passage. openPassage is shared
 * with RealQuestionDetailTest: it builds the activity with the name, sid and pid extras the home
 * tab passes, waits for the four rows and returns whatever intent the tap started. Each test
 * starts the stub servers before touching an activity. The last test signs the same account in
 * from a second device and checks that both screens then stay empty.
 */
package com.zenrito.satxbs.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.util.DESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paper's passages under their reading and writing separators; a passage opens the paper. */
@RunWith(RobolectricTestRunner.class)
public class RealQuestionExpandTest {

    /** Opens paper 1 of section 1 as the home tab does, taps the passage list's row; returns what it started. */
    public static Intent openPassage(int row) {
        Intent intent = new Intent().putExtra("name", "Test 1").putExtra("sid", "1").putExtra("pid", "1");
        RealQuestionExpandActivity paper = Robolectric.buildActivity(RealQuestionExpandActivity.class, intent)
                .setup().get();
        ListView list = (ListView) paper.findViewById(R.id.content_view);
        // Four rows: separators at positions 0 and 2 and passages at 1 and 3, in the order the
        // next check reads.
        TestSupport.waitUntil("passages", () -> list.getChildCount() == 4);
        // endsWith leaves any text above the paper's title unchecked.
        assertTrue(TestSupport.screenText(paper.getWindow().getDecorView()).endsWith(
                "Test 1\nreading\nPassage 1: The Old Library\nwriting and language\nPassage 2: Urban Gardens\n"));
        // The row number serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Null when the tapped row was a separator.
        return shadowOf(paper).getNextStartedActivity();
    }

    @Test
    public void passagesShowUnderTheirSeparatorsAndOneOpensThePaper() {
        TestSupport.startServers();
        assertNull(openPassage(0)); // a separator opens nothing
        Intent next = openPassage(3);
        assertEquals(RealQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Passage 2: Urban Gardens", next.getStringExtra("passage_name"));
        // Five extras joined by spaces: passage_sid 2, pid 1, sid 1, and questions 3 to 4 from
        // begin and end.
        assertEquals("2 1 1 3-4", next.getStringExtra("passage_sid") + " " + next.getStringExtra("pid") + " "
                + next.getStringExtra("sid") + " " + next.getStringExtra("begin") + "-" + next.getStringExtra("end"));
        assertEquals("城市花园把空地变成绿地，为邻里提供新鲜食物，也让孩子学习植物生长。", next.getStringExtra("explain"));
        assertTrue(next.getStringExtra("article").startsWith("Urban gardens turn empty lots into green space."));
    }

    @Test
    public void aRecreatedPaperListsItsPassagesOnce() {
        TestSupport.startServers();
        Intent intent = new Intent().putExtra("name", "Test 1").putExtra("sid", "1").putExtra("pid", "1");
        RealQuestionExpandActivity paper = Robolectric.buildActivity(RealQuestionExpandActivity.class, intent)
                .setup().recreate().get(); // a rotation
        TestSupport.waitUntil("passages", () -> ((ListView) paper.findViewById(R.id.content_view)).getChildCount() == 4);
        // One child in content_layout shows the passage list was not added a second time on
        // recreation.
        assertEquals(1, ((ViewGroup) paper.findViewById(R.id.content_layout)).getChildCount());
    }

    /** The account signs in on another phone: this one's calls get code 12 and no data. */
    @Test
    public void aSessionTakenElsewhereLeavesThePaperAndPassageEmpty() throws Exception {
        TestSupport.startServers();
        String phone = TestSupport.newUser("elsepw", "Nora");
        TestSupport.signIn(phone, "elsepw");
        // Signs the same account in directly with a different SAT_IMEI header, the login and
        // password DES-encrypted with DESUtils and then URL-encoded for the query.
        HttpURLConnection other = (HttpURLConnection) new URL("http://api.vocab.example/index.php/?app=api&mod=Oauth"
                + "&act=sat_authorize&login=" + URLEncoder.encode(DESUtils.encryptDES(phone, "KEY_HERE"), "UTF-8")
                + "&password=" + URLEncoder.encode(DESUtils.encryptDES("elsepw", "KEY_HERE"), "UTF-8")).openConnection();
        other.setRequestProperty("SAT_IMEI", "another-phone");
        // Reading the whole body makes the request complete before the screens are built.
        other.getInputStream().readAllBytes();

        // One intent carries both the paper's extras and a passage's, so it can build both
        // activities.
        Intent intent = new Intent().putExtra("name", "Test 1").putExtra("sid", "1").putExtra("pid", "1")
                .putExtra("passage_sid", "1").putExtra("begin", "1").putExtra("end", "2");
        RealQuestionExpandActivity paper = Robolectric.buildActivity(RealQuestionExpandActivity.class, intent).setup().get();
        RealQuestionDetailActivity passage = Robolectric.buildActivity(RealQuestionDetailActivity.class, intent).setup().get();
        // No view changes to give a condition, so the test lets two seconds of wall-clock time
        // pass before checking that both screens stayed empty.
        long answered = System.currentTimeMillis() + 2000;
        TestSupport.waitUntil("the answers", () -> System.currentTimeMillis() > answered);
        assertEquals(0, ((ListView) paper.findViewById(R.id.content_view)).getChildCount());
        // Zero pages, not even the article page that a loaded passage puts before its questions.
        assertEquals(0, ((ViewPager) passage.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
