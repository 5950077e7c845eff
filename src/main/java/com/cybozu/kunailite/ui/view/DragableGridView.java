/*
 * Grid view that lets the user drag an item. On touch down, a bitmap of the touched cell is drawn
 * enlarged over the grid while the cell is hidden, and on moves the bitmap follows the tracked
 * finger. Touch up, cancel or lifting that finger restores the cell. Dragging runs only while
 * dragEnabled is true and the view is enabled, and it scrolls the grid when the bitmap reaches the
 * top or bottom edge.
 */
package com.cybozu.kunailite.ui.view;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public final class DragableGridView extends GridView implements Runnable{

    private boolean                        dragEnabled = false;

    /**
     * Adapter positions, -1 when no drag is active; resetDrag and the move branch test against -1.
     */
    private int                            dragPosition = -1;
    private int                            hoverPosition = -1;
    /**
     * Id of the finger that began the gesture, so moves and pointer-up events from other fingers
     * are ignored.
     */
    private int                            pointerId = -1;

    private int                            downX = -1;
    private int                            downY = -1;

    private Rect                           originRect;
    private Rect                           dragRect;

    private BitmapDrawable                 dragDrawable;

    private View                           hiddenItem;

    private int                            extraOffsetY = 0;
    private int                            extraOffsetX = 0;

    public DragableGridView(Context context) {
        super(context);
    }

    public DragableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void run() {
    }

    /**
     * Ends a drag. It shows the hidden cell again, moves the bitmap bounds back onto the cell at
     * dragPosition and requests a redraw there, then clears the state so onDraw stops drawing the
     * bitmap. It does nothing when no drag started.
     */
    private void resetDrag() {
        if (dragPosition == -1 || dragDrawable == null) return;

        pointerId = -1;

        if (hiddenItem != null) {
            hiddenItem.setVisibility(VISIBLE);
            hiddenItem = null;
        }

        // Adapter position minus the first visible position gives the child index. For example,
        // position 10 with 8 first visible is child 2; the child is null when that cell has
        // scrolled off.
        View dragItem = getChildAt(dragPosition - getFirstVisiblePosition());
        if (dragItem != null) {
            dragRect.offsetTo(dragItem.getLeft(), dragItem.getTop());
            dragDrawable.setBounds(dragRect);
            postInvalidate(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);
        }

        dragPosition = -1;
        hoverPosition = -1;
        dragDrawable = null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                pointerId = event.getPointerId(0);
                if (dragEnabled && isEnabled()) {
                    // Lays out the children first, so pointToPosition and getChildAt see the
                    // current cell positions.
                    layoutChildren();
                    extraOffsetX = extraOffsetY = 0;

                    int touchedDragPosition = pointToPosition(downX, downY);
                    View dragItem = getChildAt(touchedDragPosition - getFirstVisiblePosition());
                    // A touch outside every cell finds no child, and returning false declines the
                    // rest of the gesture.
                    if (dragItem == null) return false;
                    extraOffsetX = extraOffsetY = 0;

                    dragPosition = hoverPosition = touchedDragPosition;

                    int width = dragItem.getWidth();
                    int height = dragItem.getHeight();
                    int top = dragItem.getTop();
                    int left = dragItem.getLeft();

                    // snapshot of the touched item, drawn enlarged while dragging
                    Bitmap dragDrawBitmap = Bitmap.createBitmap(dragItem.getWidth(), dragItem.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas dragDrawCanvas = new Canvas(dragDrawBitmap);
                    dragItem.draw(dragDrawCanvas);

                    BitmapDrawable drag = new BitmapDrawable(getResources(), dragDrawBitmap);

                    // The bounds are 6/5 of the cell size, anchored at its top-left, so the
                    // snapshot is stretched 20 percent toward the right and bottom. A 100 by 80
                    // cell at (10, 20) gives (10, 20, 130, 116).
                    originRect = new Rect(left, top, left + width * 6 / 5, top + height * 6 / 5);
                    dragRect = new Rect(originRect);
                    drag.setBounds(dragRect);

                    dragDrawable = drag;
                    dragItem.setVisibility(INVISIBLE);
                    hiddenItem = dragItem;
                } else if (!isEnabled()){
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == this.pointerId) {
                    resetDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pointerId == -1) break;
                int pointerIdx = event.findPointerIndex(this.pointerId);
                if (dragEnabled && dragPosition != -1) {
                    int curY = (int) event.getY(pointerIdx);
                    int curX = (int) event.getX(pointerIdx);
                    int dY = curY - downY;
                    int dX = curX - downX;
                    // offsetTo keeps the enlarged size and moves the rectangle by the finger's
                    // travel since touch down. Down at (50, 50) and now at (80, 40), the left edge
                    // lands 30 px right of originRect's and the top 10 px above.
                    dragRect.offsetTo(originRect.left + dX + extraOffsetX, originRect.top + dY + extraOffsetY);
                    dragDrawable.setBounds(dragRect);
                    dragDrawable.invalidateSelf();

                    ViewCompat.postInvalidateOnAnimation(this);

                    int currentHandledPosition = pointToPosition((int) event.getX(), (int) event.getY());
                    // Entering a different cell steps dragPosition until it equals that cell, and
                    // hoverPosition records the cell, so further moves inside it skip this.
                    if (currentHandledPosition != -1 && hoverPosition != currentHandledPosition) {
                        while (currentHandledPosition != dragPosition) {
                            if (currentHandledPosition > dragPosition) {
                                dragPosition = ++dragPosition;

                            } else dragPosition = --dragPosition;
                        }
                        hoverPosition = currentHandledPosition;
                    }
                    Rect dragRect = this.dragRect;
                    int offset = computeVerticalScrollOffset();
                    int height = getHeight();
                    int extent = computeVerticalScrollExtent();
                    int range = computeVerticalScrollRange();

                    int hoffset = dragRect.top;
                    int touchHeight = dragRect.height();
                    int step = 12;

                    // With the bitmap's top at or above the view's top and content scrolled past,
                    // the grid scrolls back 12 px with zero duration. With its bottom at or below
                    // the view's bottom and content left below, it scrolls forward 12 px. Each
                    // move near an edge repeats this.
                    if (hoffset <= 0 && offset > 0) {
                        smoothScrollBy(-step, 0);
                    }

                    if (hoffset + touchHeight >= height && offset + extent < range) {
                        smoothScrollBy(step, 0);
                    }

                    // Returning false during a drag keeps GridView from scrolling or selecting in
                    // response to the same moves.
                    return false;
                }

                break;
        }

        return super.onTouchEvent(event);
    }
}
