package com.lordeza.kylinaria.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are dragged by their handle view (DragNDropAdapter.getDragHandler()). A
 * touch that starts on a handle reports onItemDrag, then onItemMoved each time the finger reaches
 * another row, and onItemDrop when it is lifted. Any other touch scrolls and clicks as usual.
 */
public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

        void onItemMoved(int endPosition);
    }

    boolean dragMode = false;
    int startPosition = INVALID_POSITION;
    int endPosition = INVALID_POSITION;
    int dragHandler = 0;
    OnItemDragNDropListener listener;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        dragHandler = adapter.getDragHandler();
        listener = adapter;
        setAdapter(adapter);
    }

    /**
     * Returns the row under (x, y) when the point lies on that row's handle, else
     * INVALID_POSITION.
     */
    int getHandlerPosition(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) return INVALID_POSITION;
        View handler = getChildAt(position - getFirstVisiblePosition()).findViewById(dragHandler);
        if (handler == null || handler.getVisibility() != VISIBLE) return INVALID_POSITION;
        Rect rect = new Rect();
        handler.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handler, rect);
        return rect.contains(x, y) ? position : INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            startPosition = getHandlerPosition((int) ev.getX(), (int) ev.getY());
            dragMode = startPosition != INVALID_POSITION;
            if (dragMode) return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragMode) return super.onTouchEvent(ev);
        int y = (int) ev.getY();
        int position = pointToPosition((int) ev.getX(), y);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                endPosition = startPosition;
                listener.onItemDrag(this, getChildAt(startPosition - getFirstVisiblePosition()),
                        startPosition, getItemIdAtPosition(startPosition));
                break;
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION && position != endPosition) {
                    endPosition = position;
                    listener.onItemMoved(endPosition);
                }
                // Near the top or bottom edge the list scrolls, so rows off screen can be reached.
                int edge = getHeight() / 8;
                if (y < edge) smoothScrollBy(-edge, 50);
                else if (y > getHeight() - edge) smoothScrollBy(edge, 50);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = false;
                listener.onItemDrop(this, getChildAt(endPosition - getFirstVisiblePosition()),
                        startPosition, endPosition, getItemIdAtPosition(endPosition));
                break;
        }
        return true;
    }
}
