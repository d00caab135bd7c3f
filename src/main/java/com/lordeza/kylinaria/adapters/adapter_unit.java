/*
 * Turns an array of Unit objects into a list of buttons, optionally filtered by a search term.
 * createData keeps the full array and builds the shown list, which getCount, getItem and getView
 * read. setSearch stores a new term and rebuilds from the kept full array. Each button carries its
 * row position as its view id, and its click handler turns that id back into a Unit and passes the
 * Unit's id to the listener.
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

import java.util.ArrayList;
import java.util.Locale;

public class adapter_unit extends BaseAdapter {

    public Unit[] array_origin = null; //Ссылка на родной массив (который надо адаптировать)
    /**
     * Row positions in getItem, getView and the click handler index this filtered list, not
     * array_origin.
     */
    public ArrayList<Unit> array = null; //Ссылка на массив data (отображенный массив, индексы которого соответствуют порядку на экране - учитывается поиск)
    Context cnt = null;
    /**
     * Holds the term already lowercased with the default locale, or null for no filtering.
     */
    String search = null;
    OnSelectListener listener;
    public interface OnSelectListener {
        void onSelectItem(int id);
    }

    public adapter_unit(Context cnt, Unit[] units, OnSelectListener listener) {
        this.cnt = cnt;
        this.listener = listener;
        createData(units);
    }

    // заполняем массив
    public void createData(Unit[] elements) {
        // A null array becomes an empty one, so getCount returns 0 and later searches rebuild from
        // nothing.
        if (elements == null) {
            array_origin = new Unit[0];
            array = new ArrayList<>(0);
            notifyDataSetChanged();
        } else {
            array_origin = elements;
            ArrayList<Unit> data_ = new ArrayList<>();
            for (Unit unit : elements) {
                // Both sides are lowercase, so the match ignores case: the term "kg" keeps a unit
                // whose sokr is "Kg".
                if (search != null) {
                    String name = unit.name.toLowerCase(Locale.getDefault());
                    String sokr = unit.sokr.toLowerCase(Locale.getDefault());
                    if (!name.contains(search) && !sokr.contains(search))
                        continue;
                }
                data_.add(unit);
            }
            array = data_;
            notifyDataSetChanged();
        }
    }

    public void setSearch(String find) {
        // The list is rebuilt only when the term goes from null to text, from text to null, or to
        // different text.
        if ((find != null && search == null) ||
                (find == null && search != null) ||
                (find != null && !find.equals(search)) )
        {
            if (find != null) {
                search = find.toLowerCase(Locale.getDefault());
            }
            else {
                search = null;
            }
            createData(array_origin);
        }
    }

    // число элементов
    @Override
    public int getCount() {
        return array.size();
    }

    // элемент по позиции
    @Override
    public Unit getItem(int position) {
        return array.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button rowView = (Button) convertView;
        final Unit unit = getItem(position);
        if (rowView == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity.
            rowView = (Button)((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_unit_item, parent, false);
            // Присваиваем обработчик кнопкам списка
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is reset to the current position on every bind, so a reused button
                    // reports the row it now shows. The bounds check skips clicks whose position
                    // is outside the current list.
                    int position = v.getId();
                    if (position >= 0 && position < getCount())
                    {
                        Unit item = getItem(position);
                        listener.onSelectItem(item.id);
                    }
                }
            });
        }
        rowView.setId(position);
        rowView.setText(unit.getNameBySetting(1));
        return rowView;
    }
}
