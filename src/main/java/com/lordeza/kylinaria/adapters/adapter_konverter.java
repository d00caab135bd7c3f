/*
 * Lists conversion units as rows that show a name and an answer, filtered by an optional lowercase
 * search string, and sends input to a shared Keyboard. The constructor reads the sokrashen setting
 * and three theme colours. createData then builds the filtered list that getCount, getItem and
 * getView read. setSearch rebuilds that list from the kept original array whenever the query
 * changes. Each row's view id holds its unit id, so a row click passes that id to
 * keyboard.listener.onChangeItem. The row whose id equals keyboard.getUnitId() is drawn with the
 * keyboard's text and the active colour.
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
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.view.Keyboard;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_konverter extends BaseAdapter implements View.OnClickListener {


    /**
     * The unfiltered input is kept so setSearch can refilter without the caller passing it again;
     * array holds only the matches.
     */
    public Unit[] array_origin = null;
    public ArrayList<Unit> array = null;
    Context cnt = null;
    String search = null;
    int sokr = 0;
    int zebraNo = 0;
    int zebraYes = 0;
    int zebraActive = 0;

    Keyboard keyboard;

    public adapter_konverter(Context cnt, Unit[] a, Keyboard arg_keyboard) {

        DbSetting setting = DbSetting.getInstance(cnt);

        this.sokr = setting.sokrashen;

        this.cnt = cnt;

        this.keyboard = arg_keyboard;

        // Attributes are requested in this order, so indexes 0, 1 and 2 below map to k_zebra_no,
        // k_zebra_yes and k_zebra_active, and each getColor falls back to its literal when the
        // theme lacks the attribute.
        TypedArray arrayColors = this.cnt.obtainStyledAttributes(
                new int[] {  R.attr.k_zebra_no,
                        R.attr.k_zebra_yes,
                        R.attr.k_zebra_active });
        zebraNo = arrayColors.getColor(0,
                Color.parseColor("#00838383"));

        zebraYes = arrayColors.getColor(1,
                Color.parseColor("#118f8f8f"));

        zebraActive = arrayColors.getColor(2,
                Color.parseColor("#553469b8"));


        // Recycling comes only after all three colours are read, since the TypedArray must not be
        // used afterwards.
        arrayColors.recycle();

        createData(a);
    }

    public void createData(Unit[] a) {

        // Null input becomes an empty list, so getCount returns 0 instead of failing on a null
        // list.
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
            // The match is a substring test on the lowercased name or sokr, and setSearch has
            // already lowercased search, so a query "Gr" stored as "gr" matches a unit named
            // "Gram".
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
        // Refilters only when the query changes, including to or from null; null clears the filter
        // and shows every unit.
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
        LinearLayout rowView = (LinearLayout) convertView;
        ViewHolder viewHolder;
        Unit data = getItem(position);

        if (rowView == null) {

            rowView = (LinearLayout) ((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_konverter, list_parent, false);

            ViewHolder vh = new ViewHolder();
            vh.viewAnswer = (TextView) rowView.findViewById(R.id.edit);
            vh.viewName = (TextView) rowView.findViewById(R.id.name);

            // Touches on the answer field go to the keyboard's touch handler.
            vh.viewAnswer.setOnTouchListener(keyboard);

            rowView.setOnClickListener(this);

            rowView.setTag(vh);

        }

        viewHolder = (ViewHolder) rowView.getTag();

        // Both views carry the unit id, which onClick reads back; recycled rows are re-tagged here
        // on every bind.
        rowView.setId(data.id);
        viewHolder.viewAnswer.setId(data.id);


        // The unit being edited shows the keyboard's current text and the active colour instead of
        // its stored answer and stripe.
        if (data.id == keyboard.getUnitId()) {
            viewHolder.viewAnswer.setText(keyboard.getTextCursor());
            rowView.setBackgroundColor(zebraActive);
        } else {
            // A null answer is shown as an empty field so a recycled row does not keep the
            // previous unit's text.
            if (data.answerStr == null) {
                viewHolder.viewAnswer.setText("");
            } else {
                viewHolder.viewAnswer.setText(data.answerStr);
            }

            // Even positions get zebraNo and odd ones get zebraYes, so the stripes follow the
            // filtered order rather than the unit.
            if ((position % 2) == 0) {
                rowView.setBackgroundColor(zebraNo);
            } else {
                rowView.setBackgroundColor(zebraYes);
            }
        }

        // The name form comes from the sokr value read once in the constructor.
        viewHolder.viewName.setText(data.getNameBySetting(sokr));


        return rowView;
    }

    class ViewHolder {
        public TextView viewAnswer;
        public TextView viewName;
    }


    @Override
    public void onClick(View v) {
        // The id read here is the unit id set in getView, not the list position.
        LinearLayout rowView = (LinearLayout) v;

        int id = rowView.getId();

        keyboard.listener.onChangeItem(id);


    }
}
