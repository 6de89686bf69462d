/*
 * Shows adapter items as a horizontal, wrap-around strip that fills the width. The user drags it
 * sideways; on release it snaps back and reports the selected item. It creates count plus two item
 * views once, with one spare off each edge, and lays them out shifted by scrollOffset starting
 * from firstVisiblePosition, rebinding every holder on each layout. setAdapter must be called
 * before the view is laid out.
 */
package com.cyrenex.cnlight.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomGallery extends ViewGroup {
    final String TAG = "~!@CustomGallery";

    /**
     * Index i matches child index i; the first and last holders are the spares off the left and
     * right edges.
     */
    List<CustomGalleryHolder> holders = new ArrayList<>();

    private CustomGalleryAdapter adapter;
    private OnGalleryScrollListener scrollListener;

    /**
     * Pixel shift of all items from their rest positions; animated back to 0 on release.
     */
    private int scrollOffset = 0;
    /**
     * Data position shown in child 1, the first on-screen slot; the move handler keeps it in [0,
     * count).
     */
    private int firstVisiblePosition = 0;
    private int itemWidth = -1;
    /**
     * -1 when no gesture is active; moves are measured from the previous event, not from the down
     * point.
     */
    private int lastTouchX = -1;
    private ValueAnimator animator;

    public CustomGallery(Context context) {
        super(context);
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reads the adapter, so one must be set; until children exist there is nothing to place.
        if (adapter.getCount() <= 0 || getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans item widths i-1 to i plus scrollOffset, e.g. itemWidth 100 and offset
            // 0 put child 0 at -100..0, just off the left edge, and child 1 at 0..100.
            child.layout(scrollOffset + itemWidth * (i - 1), 0, scrollOffset + itemWidth * i, b - t);
            // Every layout rebinds every holder, because each scroll step changes which data each
            // child shows.
            adapter.onBindView(holders.get(i), getDataPosition(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size here comes from the previous pass, so children are built on the first
        // measure after the view already has a positive size, and only while there are none.
        if (adapter != null
                && adapter.getCount() > 0
                && getMeasuredHeight() > 0
                && getChildCount() == 0) {
            // Equal shares let count items fill the width, e.g. 500 px with 5 items gives 100.
            itemWidth = getMeasuredWidth() / adapter.getCount();
            // Spare holder for the slot left of the visible ones.
            CustomGalleryHolder holder = adapter.onCreateHolder();
            addView(holder.itemView, itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            holders.add(holder);
            for (int i = 0; i < adapter.getCount(); i++) {
                holder = adapter.onCreateHolder();
                addView(holder.itemView, itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                holders.add(holder);
            }
            // Spare holder for the slot right of the visible ones.
            holder = adapter.onCreateHolder();
            addView(holder.itemView, itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            holders.add(holder);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(CustomGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnGalleryScrollListener(OnGalleryScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch stops a running snap-back where it is, and the drag continues from that
        // offset.
        if (animator != null) {
            animator.cancel();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = -1;
                // Snaps the strip back to rest over 200 ms, laying it out again on each frame.
                animator = ValueAnimator.ofInt(scrollOffset, 0)
                        .setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scrollOffset = (int) animation.getAnimatedValue();
                        requestLayout();
                    }
                });
                animator.start();

                if (scrollListener != null) {
                    // Reported at release from the current firstVisiblePosition, while the
                    // snap-back has only just started.
                    scrollListener.onSelected(getCenterPosition());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Skipped when no down was recorded or the down was at x = 0.
                if (lastTouchX > 0) {
                    int distanceX = (int) (event.getX() - lastTouchX);
                    scrollOffset += distanceX;
                    // Past two-thirds of an item, the data shifts by one and the offset by a full
                    // width, so the items stay in place on screen; e.g. itemWidth 90 and offset
                    // -60 give offset 30 and firstVisiblePosition one higher. At most one shift
                    // happens per event.
                    if (scrollOffset <= -itemWidth) {
                        firstVisiblePosition++;
                        scrollOffset += itemWidth;
                    } else if (scrollOffset <= -itemWidth * 2 / 3) {
                        firstVisiblePosition++;
                        scrollOffset += itemWidth;
                    } else if (scrollOffset >= itemWidth) {
                        firstVisiblePosition--;
                        scrollOffset -= itemWidth;
                    } else if (scrollOffset >= itemWidth * 2 / 3) {
                        firstVisiblePosition--;
                        scrollOffset -= itemWidth;
                    }
                    // Wraps into [0, count), e.g. with count 5, -1 becomes 4 and 5 becomes 0.
                    firstVisiblePosition = (adapter.getCount() + firstVisiblePosition)
                            % adapter.getCount();
                    requestLayout();
                    // Updated on every move so distanceX is the change since the previous event.
                    lastTouchX = (int) event.getX();
                }
                break;

        }
        return true;
    }

    private int getDataPosition(int childIndex) {
        // Child 0 is the left spare and shows the item before firstVisiblePosition; e.g. with
        // count 5 and first 0, child 0 shows 4 and child 6 shows 0.
        int position = firstVisiblePosition + childIndex - 1;
        if (position < 0) {
            position += adapter.getCount();
        }
        return position % adapter.getCount();
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getCenterPosition() {
        // Third slot from the left, wrapped once; e.g. with count 5 and first 4, 6 becomes 1.
        int position =  firstVisiblePosition + 2;
        if (position >= adapter.getCount()) {
            position -= adapter.getCount();
        }
        return position;
    }

    public interface OnGalleryScrollListener {
        void onSelected(int position);
    }

    public static class CustomGalleryHolder {
        public View itemView;

        public CustomGalleryHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Supplies item views and data: getCount sets the item width and how many holders are made,
     * and onBindView receives positions in [0, count).
     */
    public static abstract class CustomGalleryAdapter<T extends CustomGalleryHolder> {
        public abstract T onCreateHolder();

        public abstract void onBindView(T holder, int position);

        public abstract int getCount();
    }
}
