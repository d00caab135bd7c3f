/*
 * Shows filtered units as buttons and reports the tapped unit's id to an OnSelectListener.
 * createData and setSearch apply a lowercase substring filter over name and sokr, and the
 * unfiltered array is kept so the list can be refiltered. Each button's view id holds its list
 * position, which the click handler turns back into a unit.
 */
package com.lordeza.kylinaria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.CONST;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_konverter_sokrash extends BaseAdapter {


    public Unit[] array_origin = null;
    public ArrayList<Unit> array = null;
    Context cnt = null;
    String search = null;

    OnSelectListener listener;


    public adapter_konverter_sokrash(Context cnt, Unit[] a, OnSelectListener arg_listener) {
        this.cnt = cnt;
        this.listener = arg_listener;
        createData(a);
    }

    /**
     * Null input gives an empty list. Otherwise the array reference is kept and only units whose
     * lowercased name or sokr contains search are copied into array.
     */
    public void createData(Unit[] elements) {

        if (elements == null) {
            array_origin = new Unit[0];

            array = new ArrayList<>(0);
            notifyDataSetChanged();
            return;
        } else {
            array_origin = elements;
        }

        ArrayList<Unit> data_ = new ArrayList<Unit>();

        for (Unit b : elements) {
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


    /**
     * Rebuilds only when the query differs from the stored one. A non-null query is lowercased
     * before it is stored, and null shows all units.
     */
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    //----------------------ViewHolder------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup list_parent) {
        Button rowView = (Button) convertView;
        Unit data = getItem(position);

        if (rowView == null) {

            // The listener is attached once per inflated button; recycled buttons keep it, and
            // only their id and text change below.
            rowView = (Button) ((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_sokrash, list_parent, false);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position comes from the id set at bind time and is checked against the
                    // current filtered count, because a search may have shortened the list since
                    // the button was bound.
                    int position = v.getId();
                    if (position >= 0 && position < getCount()) {
                        Unit data = getItem(position);

                        listener.onSelectItem(data.id);
                    }


                }
            });
        }


        // A recycled button must get its new position here, or a click would select the unit of
        // the row it showed before.
        rowView.setId(position);

        // Always the name with its abbreviation, not the sokrashen setting the other adapters use.
        rowView.setText(data.getNameBySetting(CONST.UNIT_SHOW_NAMESOKR));


        return rowView;
    }

    /**
     * Receives the id of the chosen unit, not its list position.
     */
    public interface OnSelectListener {
        public void onSelectItem(int item_id);
    }

}
