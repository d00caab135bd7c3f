/*
 * Lists units as toggle buttons that flip each unit's visible flag when tapped, using the same
 * lowercase search filter over name and sokr as the other unit adapters. Two view types keep
 * visible and hidden units in separate button layouts. After a toggle, notifyDataSetChanged makes
 * the list rebind that row with a view of the other type. Changes are made on the Unit objects
 * themselves, which are shared with the array passed to createData.
 */
package com.lordeza.kylinaria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Unit;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_konverter_visibl extends BaseAdapter {


    public Unit[] array_origin = null;
    public ArrayList<Unit> array = null;
    Context cnt = null;
    int sokr = 0;
    String search = null;

    public adapter_konverter_visibl(Context cnt, Unit[] a) {
        DbSetting setting = DbSetting.getInstance(cnt);

        this.sokr = setting.sokrashen;
        this.cnt = cnt;
        createData(a);
    }

    /**
     * Null input gives an empty list. Otherwise the matching units are copied into array, and
     * array_origin keeps the full set for setSearch.
     */
    public void createData(Unit[] a) {
        if (a == null) {
            array_origin = new Unit[0];

            array = new ArrayList<Unit>(0);
            notifyDataSetChanged();
            return;
        } else {
            array_origin = a;
        }

        ArrayList<Unit> data_ = new ArrayList<Unit>();

        for (Unit b : a) {
            if (search != null) {
                String name = b.name.toLowerCase(Locale.getDefault());
                String sokr = b.sokr.toLowerCase(Locale.getDefault());

                if (name.contains(search) || sokr.contains(search)) {
                    data_.add(b);
                }
            } else {
                data_.add(b);
            }
        }

        array = data_;
        notifyDataSetChanged();
    }


    public void setSearch(String s) {
        if (s == null && search != null
                || s != null && search == null
                || s != null && !s.equals(search)) {
            if (s != null)
                search = s.toLowerCase(Locale.getDefault());
            else search = null;
            createData(array_origin);
        }
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Unit getItem(int position) {
        return array.get(position);
    }

    /**
     * Returns type 1 for visible units and 0 for hidden ones; the value must stay below
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        Unit data = getItem(position);
        return data.visible == true ? 1 : 0;
    }

    /**
     * With two types, the list recycles a button only into a row of the same visibility.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //----------------------ViewHolder------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup list_parent) {
        Button rowView = (Button) convertView;
        Unit data = getItem(position);

        // A recycled button already has the layout for its type, so the layout is chosen only when
        // a button is inflated.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) cnt).getLayoutInflater();

            int type = getItemViewType(position);
            if (type == 0) {
                rowView = (Button) inflater.inflate(R.layout.adapter_visible_invis, list_parent, false);
            } else {
                rowView = (Button) inflater.inflate(R.layout.adapter_visible, list_parent, false);
            }

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is the id set at bind time and indexes the filtered list.
                    int position = v.getId();
                    Unit data = getItem(position);

                    // Flipping the flag changes this item's view type, and the refresh makes the
                    // list draw it with the other layout.
                    data.visible = !data.visible;

                    notifyDataSetChanged();
                }
            });
        }

        // The id is reassigned on every bind, so a recycled button toggles the unit it now shows.
        rowView.setId(position);

        rowView.setText(data.getNameBySetting(sokr));


        return rowView;
    }


}
