/*
 * Groups ingredients into rows of tappable items for a list, using one of two layouts chosen by
 * modeLine. In CONST.LIST_COLS mode each row holds a fixed countItemInLine entries. In
 * CONST.LIST_DYNAM mode rows are packed by each item's measured pixel width against the screen
 * width, with up to six items per row. createData builds these rows from the array and applies the
 * optional lowercase name filter set by setSearch. getView fills a six-slot row layout from each
 * row, and taps report the ingredient id through OnSelectListener because each slot's view id is
 * set to that id.
 */
package com.lordeza.kylinaria.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class adapter_napravlenie extends BaseAdapter {

    public Ingrid[] array_origin = null;

    /**
     * Each element is one list row; slots after the last item of a row stay null.
     */
    public ArrayList<Ingrid[]> array = null;
    Context cnt = null;
    int modeLine = CONST.LIST_COLS;
    /**
     * Row width in LIST_COLS mode. getView reads six child slots per row, so values above six do
     * not fit the row layout.
     */
    public int countItemInLine = 3;
    String search = null;
    boolean showImg = true;

    OnSelectListener listener;

    public adapter_napravlenie(Context context, Ingrid[] az, int modeLine_, int countItem, boolean arg_showImg, OnSelectListener listener) {
        this.cnt = context;
        this.modeLine = modeLine_;
        this.countItemInLine = countItem;
        this.showImg = arg_showImg;

        this.listener = listener;
        createData(az);
    }

    public void createData(Ingrid[] az) {

        if (az == null) {
            array_origin = new Ingrid[0];

            array = new ArrayList<Ingrid[]>(0);
            notifyDataSetChanged();
            return;
        } else {
            array_origin = az;
        }

        ArrayList<Ingrid[]> data_ = new ArrayList<Ingrid[]>();

        if (modeLine == CONST.LIST_COLS) {
            // Items fill a row from left to right, and a full row is stored before a fresh array
            // is started. For example, seven items with three per row give [1,2,3], [4,5,6] and
            // [7,null,null].
            Ingrid[] tempArray = new Ingrid[countItemInLine];

            int countItem = 0;

            for (Ingrid a : az) {
                boolean yes = true;
                // Only name is filtered here, unlike the unit adapters, which also test sokr.
                if (search != null) {
                    String name = a.name.toLowerCase(Locale.getDefault());

                    if (!name.contains(search)) {
                        yes = false;
                    }
                }

                if (yes == true) {
                    tempArray[countItem] = a;
                    countItem++;
                    if (countItem == countItemInLine) {
                        data_.add(tempArray);

                        tempArray = new Ingrid[countItemInLine];
                        countItem = 0;
                    }
                }
            }
            if (countItem > 0) {// Последний неполный ряд, добавляем в список
                data_.add(tempArray);
            }
        } else if (modeLine == CONST.LIST_DYNAM) {
            // A throwaway TextView styled like the item text, used only for its paint so the
            // measured widths match what the row will draw.
            TextView viewName = new TextView(cnt, null, R.attr.k_btn_text);

            TextPaint textPaint = viewName.getPaint();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) cnt).getWindowManager().getDefaultDisplay().getMetrics(dm);

            int size_icon = cnt.getResources().getDimensionPixelSize(R.dimen.k_size_btn_icon);
            // Adds 10 dp of horizontal padding on each side of the text to every item's width.
            int padding = Utils.DPtoPX(cnt, 10) * 2;
            int margin = Utils.DPtoPX(cnt, 3);

            int widthLine = 0;

            // Dynamic rows are capped at six, matching the six slots in the row layout, whatever
            // the countItemInLine field holds.
            int countItemInLine = 6;
            int countItemInGroup = 0;

            Ingrid[] tempArray = new Ingrid[countItemInLine];


            for (Ingrid a : az) {
                boolean yes = true;
                if (search != null) {
                    String name = a.name.toLowerCase(Locale.getDefault());

                    if (!name.contains(search)) {
                        yes = false;
                    }
                }

                if (yes == true) {

                    // The width measured is that of the string Utils.getBigSubString returns for
                    // the name, not necessarily the whole name.
                    String textWidth = Utils.getBigSubString(a.name);

                    float sizeText = textPaint.measureText(textWidth);

                    // The item width in pixels is the text width plus padding, plus the icon and
                    // one margin when images are shown.
                    int sizeAll = (int) (padding + sizeText);

                    if (showImg == true) {
                        sizeAll += size_icon + margin;
                        // отступ между значками
                    }


                    int emptyWidth = dm.widthPixels - widthLine;
                    // A new row starts when the item does not fit the remaining space and the row
                    // already has an item, or when the row is full. On a 1080 px screen, three 400
                    // px items give a first row of two (800 px used, 280 px left) and put the
                    // third on the next row. Because of the widthLine > 0 test, an item wider than
                    // the screen still gets a row to itself.
                    if (emptyWidth < sizeAll && widthLine > 0 || countItemInGroup == tempArray.length) {
                        data_.add(tempArray);
                        tempArray = new Ingrid[countItemInLine];
                        countItemInGroup = 0;
                        widthLine = 0;
                    }

                    tempArray[countItemInGroup] = a;
                    // The width is stored on the Ingrid object itself so getView can apply it as
                    // the slot width.
                    tempArray[countItemInGroup].size = sizeAll;

                    widthLine += sizeAll;
                    countItemInGroup++;
                }
            }
            if (countItemInGroup > 0) {// Последний неполный ряд, добавляем в список
                data_.add(tempArray);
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
    public Ingrid[] getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //----------------------ViewHolder------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup list_parent) {
        LinearLayout root_layouts = (LinearLayout) convertView;
        ViewHolder_items viewHolder;
        Ingrid[] data = getItem(position);

        if (root_layouts == null) {

            root_layouts = (LinearLayout) ((Activity) cnt).getLayoutInflater().inflate(R.layout.adapter_napravlenie, list_parent, false);

            ViewHolder_items vh = new ViewHolder_items();

            // The six slots are taken from the first six children of the inflated layout, in
            // order.
            vh.viewItems = new LinearLayout[6];
            vh.viewImgs = new ImageView[6];
            vh.viewNames = new TextView[6];

            for (int i = 0; i < 6; i++) {
                vh.viewItems[i] = (LinearLayout) root_layouts.getChildAt(i);

                vh.viewImgs[i] = (ImageView) vh.viewItems[i].findViewById(R.id.img);
                vh.viewNames[i] = (TextView) vh.viewItems[i].findViewById(R.id.name);


                // There is one listener per slot, set at inflation, and the id it reports is
                // whichever ingredient id the slot was last bound to.
                vh.viewItems[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onSelectItem(v.getId());
                    }
                });
            }

            root_layouts.setTag(vh);
        }

        viewHolder = (ViewHolder_items) root_layouts.getTag();
        int i = 0;

        for (i = 0; i < data.length; i++) {

            if (data[i] != null) {

                viewHolder.viewItems[i].setId(data[i].id);
                viewHolder.viewItems[i].setVisibility(View.VISIBLE);

                // The icon is shown only when the ingredient has a non-zero resource and images
                // are on; otherwise it is removed from the layout.
                if (data[i].icon != 0 && showImg == true) {
                    viewHolder.viewImgs[i].setVisibility(View.VISIBLE);
                    viewHolder.viewImgs[i].setImageResource(data[i].icon);
                } else {
                    viewHolder.viewImgs[i].setVisibility(View.GONE);
                }

                viewHolder.viewNames[i].setText(data[i].name);

                if (modeLine == CONST.LIST_DYNAM) {
                    LinearLayout.LayoutParams paramsView = (LinearLayout.LayoutParams) viewHolder.viewItems[i].getLayoutParams();

                    paramsView.width = data[i].size;
                }
            } else {
                // In LIST_COLS mode, empty slots stay invisible but keep their space so columns
                // line up across rows; in dynamic mode they collapse.
                if (modeLine == CONST.LIST_COLS) {
                    viewHolder.viewItems[i].setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.viewItems[i].setVisibility(View.GONE);
                }
            }

        }

        // Slots beyond this row's array length are hidden, which covers rows shorter than six.
        for (i = data.length; i < 6; i++) {
            viewHolder.viewItems[i].setVisibility(View.GONE);
        }


        return root_layouts;
    }

    public interface OnSelectListener {
        public void onSelectItem(int item_id);
    }

    class ViewHolder_items {
        public LinearLayout[] viewItems;
        public ImageView[] viewImgs;
        public TextView[] viewNames;
    }

}
