/*
 * Runs a four-state machine. From INIT, a release past the threshold enters REFRESHING or LOADING
 * and calls the listener. refreshFinish or loadmoreFinish then moves to DONE, and a delayed reset
 * returns to INIT. dispatchTouchEvent turns finger movement into offset, and onLayout shifts
 * header, content and footer by that offset, so every offset change is followed by requestLayout.
 */
package com.zenrito.satxbs.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one content view (its only child in the layout) between a header and a footer that it
 * adds itself. Pulling the content down past the header's height and releasing calls
 * onRefresh; pulling it up past the footer's height calls onLoadMore. The content says whether a
 * pull may start through Pullable; any other content may be pulled down when scrolled to its top.
 */
public class PullToRefreshLayout extends ViewGroup {
    /**
     * Result codes for refreshFinish and loadmoreFinish. Any value other than SUCCEED is shown as
     * a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;
    /**
     * How long the success or failure text stays visible before the content slides back and the
     * labels reset.
     */
    private static final int RESULT_SHOWN_MILLIS = 800;

    private int state = INIT;
    private OnRefreshListener listener;
    private View content;
    private TextView header;
    private TextView footer;
    /**
     * Sets both the header and footer height in pixels and the pull distance that arms an action.
     * It is 60 dp, which is 120 px at density 2.
     */
    private final int threshold;
    // Content offset: positive while pulled down, negative while pulled up.
    private float offset;
    /**
     * Finger y of the previous event, used to compute the delta of each move.
     */
    private float lastY;
    /**
     * Set once a move in the current gesture has shifted the content. It decides whether lifting
     * the finger counts as a release.
     */
    private boolean pulling;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the labels are added, so that child 0 is the inflated content. Header
        // and footer then become children 1 and 2.
        content = getChildAt(0);
        header = newLabel("下拉刷新");
        footer = newLabel("上拉加载更多");
        addView(header);
        addView(footer);
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        return label;
    }

    private boolean canPullDown() {
        // Content that is not Pullable can be pulled down whenever it cannot scroll further up,
        // and can never be pulled up.
        return content instanceof Pullable ? ((Pullable) content).canPullDown()
                : !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no content, or while refreshing, loading or showing a result, touches pass through
        // unchanged and the offset stays frozen.
        if (content == null || state != INIT) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger delta adds resistance, so a 200 px drag moves the content 100
                // px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Once the content is pulled, it follows the finger both ways but clamps at 0, so
                // one gesture cannot turn a pull down into a pull up. A new pull starts only from
                // 0 and only in a direction the content allows.
                if (offset > 0 || (offset == 0 && dy > 0 && canPullDown())) {
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp())) {
                    offset = Math.min(0, offset + dy);
                } else {
                    // When neither pull applies, the move reaches the content unchanged and the
                    // content scrolls normally.
                    break;
                }
                pulling = true;
                // Each label tells whether releasing now would trigger its action.
                header.setText(offset >= threshold ? "释放立即刷新" : "下拉刷新");
                footer.setText(-offset >= threshold ? "释放立即加载" : "上拉加载更多");
                requestLayout();
                // The content sees a cancel, so it neither scrolls nor takes the touch as a tap.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    release();
                    // After a pull, the lift reaches the content as a cancel, so the content does
                    // not register a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        pulling = false;
        // Snaps to exactly the threshold so the label stays fully visible while the action runs. A
        // shorter pull springs back to 0 with no callback. For example, at density 2, drags from y
        // 20 to 220 to 420 give offset 200, which is at least 120, so the offset becomes 120 and
        // the state becomes REFRESHING.
        if (offset >= threshold) {
            offset = threshold;
            state = REFRESHING;
            header.setText("正在刷新...");
        } else if (-offset >= threshold) {
            offset = -threshold;
            state = LOADING;
            footer.setText("正在加载...");
        } else {
            offset = 0;
        }
        requestLayout();
        // Without a listener the state stays REFRESHING or LOADING, and pulls stay blocked until a
        // finish call arrives.
        if (listener != null && state == REFRESHING) {
            listener.onRefresh(this);
        } else if (listener != null && state == LOADING) {
            listener.onLoadMore(this);
        }
    }

    /** Ends a refresh with SUCCEED or FAIL; also harmless when none is running. */
    public void refreshFinish(int refreshResult) {
        // The state check makes a finish call that does not match the running action do nothing.
        if (state == REFRESHING) {
            header.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
            showResultThenHide();
        }
    }

    /** Ends a load with SUCCEED or FAIL; also harmless when none is running. */
    public void loadmoreFinish(int loadResult) {
        if (state == LOADING) {
            footer.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
            showResultThenHide();
        }
    }

    private void showResultThenHide() {
        // DONE blocks new pulls until the delayed reset puts the content back at 0.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                offset = 0;
                state = INIT;
                header.setText("下拉刷新");
                footer.setText("上拉加载更多");
                requestLayout();
            }
        }, RESULT_SHOWN_MILLIS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Header and footer are measured at exactly the threshold height. The content is measured
        // at exactly this layout's own size.
        int labelHeight = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(exactWidth, labelHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content == null) {
            return;
        }
        // The cast truncates toward zero, so an offset of 99.5 places the content at 99.
        int top = (int) offset;
        int width = r - l;
        int height = b - t;
        // The header sits just above the content and the footer just below it, and both move with
        // it. With offset 120 and threshold 120, the header spans 0 to 120 and the content starts
        // at 120.
        header.layout(0, top - threshold, width, top);
        content.layout(0, top, width, top + height);
        footer.layout(0, top + height, width, top + height + threshold);
    }
}
