// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, which no registry
// serves): lays the RecyclerView stand-in's item views out in one row or column.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Taken by the RecyclerView that this manager is set on. */
    public void setOrientation(int orientation) {
        // Ignored after setLayoutManager, unlike the library.
        mOrientation = orientation;
    }
}
