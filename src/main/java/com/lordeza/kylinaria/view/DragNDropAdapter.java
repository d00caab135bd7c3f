/*
 * Combines a list adapter with DragNDropListView's drag-and-drop callbacks and an int from
 * getDragHandler.
 */
package com.lordeza.kylinaria.view;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
    int getDragHandler();
}
