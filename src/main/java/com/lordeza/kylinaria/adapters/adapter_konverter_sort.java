/*
 * Backs a drag-and-drop list for reordering units and holds the caller's array directly, so each
 * reorder changes that same array. The list calls onItemDrag to record the start position, then
 * onItemMoved as the dragged row passes others. Each move shifts the item one slot at a time and
 * refreshes the list. Rows show only the unit name, in the form chosen by the stored sokrashen
 * setting.
 */
package com.lordeza.kylinaria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.view.DragNDropAdapter;
import com.lordeza.kylinaria.view.DragNDropListView;

public class adapter_konverter_sort extends BaseAdapter implements DragNDropAdapter {


    /**
     * This is the caller's array itself, not a copy, and onItemMoved reorders it in place.
     */
    public Unit[] array = null;
    /**
     * Current index of the dragged item, set by onItemDrag and advanced by onItemMoved.
     */
    int currentpos;
    Context cnt = null;
    int sokr = 0;

    public adapter_konverter_sort(Context cnt, Unit[] a) {
        DbSetting setting = DbSetting.getInstance(cnt);

        this.sokr = setting.sokrashen;
        this.cnt = cnt;
        createData(a);
    }

    public void createData(Unit[] elements) {
        if (elements == null) {
            array = new Unit[0];
            notifyDataSetChanged();
        } else {
            array = elements;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Unit getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //----------------------ViewHolder------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup list_parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        ViewHolder viewHolder;
        Unit data = getItem(position);

        if (rowView == null) {

            rowView = (LinearLayout) ((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_sort, list_parent, false);

            ViewHolder vh = new ViewHolder();
            vh.viewName = (TextView) rowView.findViewById(R.id.name);

            rowView.setTag(vh);
        }

        viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.viewName.setText(data.getNameBySetting(sokr));


        return rowView;
    }

    @Override
    public int getDragHandler() {
        return R.id.drag;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view,
                           int position, long id) {

        currentpos = position;
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {


    }

    @Override
    public void onItemMoved(int endposition) {
        // Adjacent swaps carry the item from currentpos to endposition while the items between
        // shift by one. For example, [A,B,C,D,E] with currentpos 1 and endposition 4 becomes
        // [A,C,D,E,B].
        if (currentpos != endposition) {

            if (endposition < currentpos) {
                for (int i = currentpos; i > endposition; i--) {
                    Unit temp = array[i];
                    array[i] = array[i - 1];
                    array[i - 1] = temp;
                }
            }

            if (currentpos < endposition) {
                for (int i = currentpos; i < endposition; i++) {
                    Unit temp = array[i];
                    array[i] = array[i + 1];
                    array[i + 1] = temp;
                }
            }


            // Later moves in the same drag start from the item's new index.
            currentpos = endposition;

            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView viewName;
    }


}
