/*
 * Lists SimpleLast entries as striped rows, each showing an ingredient name and two units with
 * their answers, and reports the tapped entry to an OnSelectListener. The constructor reads the
 * sokrashen setting and the theme's stripe colours, then createData keeps the given array as the
 * list data. getView stores each row's position as its view id so the click handler can fetch the
 * matching entry.
 */
package com.lordeza.kylinaria.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.SimpleLast;

public class adapter_simple extends BaseAdapter {


    /**
     * The caller's array is held as it is; createData replaces a null input with an empty array so
     * getCount returns 0.
     */
    public SimpleLast[] array = null;
    Context cnt = null;
    int sokr = 0;

    int zebraNo = 0;
    int zebraYes = 0;

    OnSelectListener listener;

    public adapter_simple(Context cnt, SimpleLast[] a, OnSelectListener arg_listener) {
        DbSetting setting = DbSetting.getInstance(cnt);

        this.sokr = setting.sokrashen;
        this.cnt = cnt;

        this.listener = arg_listener;

        // Three attributes are requested but only indexes 0 and 1 are read, and each falls back to
        // its literal if the theme lacks it.
        TypedArray arrayColors = this.cnt.obtainStyledAttributes(
                new int[] {  R.attr.k_zebra_no,
                        R.attr.k_zebra_yes,
                        R.attr.k_zebra_active });
        zebraNo = arrayColors.getColor(0,
                Color.parseColor("#00838383"));

        zebraYes = arrayColors.getColor(1,
                Color.parseColor("#118f8f8f"));


        // Recycling comes after both colours are read, since the TypedArray must not be used
        // afterwards.
        arrayColors.recycle();

        createData(a);
    }

    public void createData(SimpleLast[] elements) {

        if (elements == null) {
            array = new SimpleLast[0];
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
    public SimpleLast getItem(int position) {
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
        SimpleLast data = getItem(position);

        if (rowView == null) {

            rowView = (LinearLayout) ((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_simple_last, list_parent, false);

            ViewHolder vh = new ViewHolder();
            vh.viewIngrid = (TextView) rowView.findViewById(R.id.ingrid);
            vh.viewUnit1 = (TextView) rowView.findViewById(R.id.unit1);
            vh.viewUnit2 = (TextView) rowView.findViewById(R.id.unit2);
            vh.viewAnswer1 = (TextView) rowView.findViewById(R.id.answer1);
            vh.viewAnswer2 = (TextView) rowView.findViewById(R.id.answer2);




            // Set once per inflated row, this listener relies on the id assigned on every bind
            // below to find the current entry.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LinearLayout rowv = (LinearLayout) v;
                    int pos = rowv.getId();


                    // The whole SimpleLast is passed on, not just an id.
                    SimpleLast data = getItem(pos);

                    listener.onSelectSimpleItem(data);
                }
            });

            rowView.setTag(vh);

        }

        viewHolder = (ViewHolder) rowView.getTag();

        // Using the position as the view id ties a recycled row to the entry it now shows.
        rowView.setId(position);

        // Every entry must have non-null ingrid, unit1 and unit2, since their fields are read
        // directly.
        viewHolder.viewIngrid.setText(data.ingrid.name);

        // Answers are shown as stored, with no formatting here; the unit names below follow the
        // sokr value read at construction.
        viewHolder.viewAnswer1.setText(data.unit1.answerStr);
        viewHolder.viewAnswer2.setText(data.unit2.answerStr);

        viewHolder.viewUnit1.setText(data.unit1.getNameBySetting(sokr));
        viewHolder.viewUnit2.setText(data.unit2.getNameBySetting(sokr));



        // Stripes alternate by position, with zebraNo on even rows and zebraYes on odd rows.
        if ((position % 2) == 0) {
            rowView.setBackgroundColor(zebraNo);
        } else {
            rowView.setBackgroundColor(zebraYes);
        }

        return rowView;
    }

    public interface OnSelectListener {
        public void onSelectSimpleItem(SimpleLast simpleItem);
    }

    class ViewHolder {
        public TextView viewAnswer1;
        public TextView viewAnswer2;
        public TextView viewIngrid;
        public TextView viewUnit1;
        public TextView viewUnit2;
    }


}
