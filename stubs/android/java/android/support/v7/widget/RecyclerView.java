// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, which no registry serves):
// a plain list without recycling that creates and binds one holder per item, and offers each touch
// to the item touch listeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter<?> mAdapter;
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        // Any manager but LinearLayoutManager, or null, throws here; the library accepts both.
        setOrientation(((LinearLayoutManager) layout).mOrientation);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        // A null adapter throws here, while the library clears the list.
        adapter.mRecyclerView = this;
        populate(adapter);
    }

    /** Replaces the children with one freshly bound holder view per item. */
    private <VH extends ViewHolder> void populate(Adapter<VH> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    /** The topmost child whose bounds hold the point (in this view's coordinates), or null. */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** Each item has its own child, in order, so the child's index is its adapter position. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                // The listener takes this event: the children only learn that their gesture ended.
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        // With listeners the whole gesture must keep coming here, even when no child takes it.
        return super.dispatchTouchEvent(e) || !mOnItemTouchListeners.isEmpty();
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                // Rebuilds every view at once; the library waits for the next layout.
                mRecyclerView.populate(this);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public interface OnItemTouchListener {
        /** Sees every touch event first; true takes the event from the children. */
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);
    }
}
