package com.zenrito.satxbs.activity;

import android.content.Intent;
import android.widget.ListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TestSupport.waitUntil("passages", () -> list.getChildCount() == 4);
        assertTrue(TestSupport.screenText(paper.getWindow().getDecorView()).endsWith(
                "Test 1\nreading\nPassage 1: The Old Library\nwriting and language\nPassage 2: Urban Gardens\n"));
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(paper).getNextStartedActivity();
    }

    @Test
    public void passagesShowUnderTheirSeparatorsAndOneOpensThePaper() {
        TestSupport.startServers();
        assertNull(openPassage(0)); // a separator opens nothing
        Intent next = openPassage(3);
        assertEquals(RealQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Passage 2: Urban Gardens", next.getStringExtra("passage_name"));
        assertEquals("2 1 1 3-4", next.getStringExtra("passage_sid") + " " + next.getStringExtra("pid") + " "
                + next.getStringExtra("sid") + " " + next.getStringExtra("begin") + "-" + next.getStringExtra("end"));
        assertEquals("城市花园把空地变成绿地，为邻里提供新鲜食物，也让孩子学习植物生长。", next.getStringExtra("explain"));
        assertTrue(next.getStringExtra("article").startsWith("Urban gardens turn empty lots into green space."));
    }
}
