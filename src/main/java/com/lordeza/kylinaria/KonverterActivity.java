/*
 * Shows the unit conversion list for one Ingrid whose id arrives in the "napravlenie" extra, and
 * finishes when that extra is missing or the database returns no item or no unit list. The Ingrid
 * and its Unit array from DbConvert are stored in Calculate, which holds the full array in
 * origData, while adapter_konverter receives only the visible units. The custom Keyboard drives
 * the calculation: onCalc calls calculate.startCalc, and onEndCalc refreshes the list only for a
 * result that still matches the keyboard's unit and value. Drawer buttons open child activities
 * for visibility, sorting and sokrash. Each result is saved through DbSetting.updateSettings and
 * then applied to the list. onCreate builds the keyboard before the adapter, which takes it as an
 * argument, and calls initIntent last because it fills both calculate and sAdapter.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.kylinaria.adapters.adapter_konverter;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Calculate;
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.view.Keyboard;
import com.lordeza.kylinaria.othermodules.Utils;

public class KonverterActivity extends Activity {
    Animation animationRotateCenter;
    _Main app;

    DrawerLayout viewDl;
    View viewRefresh;
    TextView viewTitle;
    ListView viewList;
    View viewFavAdd;
    View viewFavDell;
    TextView viewInvis;

    Calculate calculate;
    Keyboard keyboard;
    adapter_konverter sAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariable();
        Utils.setThemes(this);
        setContentView(R.layout.activity_konverter);

        initViews();
        initSearch();
        initKeyboard();
        initCalculate();
        initAdapter();
        initIntent();
    }

    public void initVariable() {
        app = (_Main) getApplicationContext();
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews() {
        viewDl = (DrawerLayout) findViewById(R.id.drawer);
        viewDl.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        viewTitle = (TextView) findViewById(R.id.title);
        viewRefresh = findViewById(R.id.refresh);
        viewRefresh.setVisibility(View.GONE);
        viewFavAdd = findViewById(R.id.favorite_add);
        viewFavDell = findViewById(R.id.favorite_dell);
        viewFavAdd.setVisibility(View.GONE);
        viewFavDell.setVisibility(View.GONE);
        viewList = (ListView) findViewById(R.id.listview);
        // An empty footer as tall as the k_size_key dimension adds blank space after the last row
        // of the list.
        final View padding = new View(this);
        padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.k_size_key));
        viewList.addFooterView(padding);
        viewInvis = (TextView) findViewById(R.id.visible_count);
        viewInvis.setVisibility(View.GONE);
    }

    void initSearch() {
        // The Finds instance is not kept in a field; opening the search hides the custom keyboard.
        new Finds(this,
                null, new Finds.InterfaceFind() {
            @Override
            public void onShowFind() {
                keyboard.hideKeyboard(true);
            }

            @Override
            public void onFind(String hint) {
                sAdapter.setSearch(hint);
            }
        });
    }

    void initKeyboard() {
        keyboard = new Keyboard(this, null, new Keyboard.OnKeyboardAction() {
            @Override
            public void onChangeItem(int id) {
                // The id is looked up in origData, which holds every unit including hidden ones;
                // -1 means not found, and the keyboard keeps its current unit.
                int pos = Utils.getPosById(id, calculate.origData);
                if (pos > -1)
                    keyboard.setUnit(calculate.origData[pos]);
            }

            @Override
            public void onChangedItem(Unit unit) {
            }

            @Override
            public void onChangeValue() {
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClear() {
                calculate.clearData();
            }

            @Override
            public void onCalc() {
                calculate.startCalc(keyboard.getUnitId(), keyboard.getUnitAnswer());
            }

            @Override
            public void onKeyboardShow(LinearLayout view) {
                // Posting defers the scroll to a later pass of the UI thread, after the keyboard
                // show has been handled, so the list's visible positions are read then.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCurrentId();
                    }
                });
            }

            @Override
            public void onKeyboardHide(LinearLayout view) {

            }
        });
        keyboard.setViewList(viewList);
        // The keyboard is attached to the list and starts hidden.
        keyboard.hideKeyboard(false);
    }

    void initCalculate() {
        calculate = new Calculate(this, null, null, new Calculate.OnCalcAction() {

            @Override
            public void onStartCalc() {
                viewsEnable(false);
            }

            @Override
            public void onEndCalc(int unit_id, Double value) {
                // Results are dropped unless the unit id matches and the values are the same
                // reference (which covers both being null) or have equal double values. For
                // example, a keyboard answer of 2.5 and a separately boxed result of 2.5 fail the
                // reference test but pass the doubleValue test. A non-matching result leaves the
                // refresh indicator visible.
                if (keyboard.getUnitId() == unit_id &&
                        (keyboard.getUnitAnswer() == value ||
                                (keyboard.getUnitAnswer() != null &&
                                        value != null &&
                                        keyboard.getUnitAnswer().doubleValue() == value.doubleValue()))) {
                    viewsEnable(true);
                    sAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClear() {
                sAdapter.notifyDataSetChanged();
            }
        });
    }

    public void initAdapter() {
        sAdapter = new adapter_konverter(this, null, keyboard);
        viewList.setAdapter(sAdapter);
    }

    void initIntent() {
        // -1 is the default used when the extra is absent, and in that case the screen closes
        // right away.
        int intent_napravlenie = getIntent().getIntExtra("napravlenie", -1);
        if (intent_napravlenie != -1) {
            getIngrid(intent_napravlenie);
        } else {
            finish();
        }
    }

    public void viewsEnable(boolean enable) {
        if (enable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
        } else {
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
        }
    }

    public void getIngrid(int ingrid_id) {

        DbConvert dbc = DbConvert.getInstance(this);
        Ingrid item = dbc.getIngrid(ingrid_id);

        // When the unit list is null, setData and setIngridInfo still run with it before the
        // activity finishes.
        if (item != null) {
            Unit[] list = dbc.getListUnit(ingrid_id);
            calculate.setData(item, list);
            setIngridInfo();
            if (list != null) {
                setArrayForAdapter(list);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public void setIngridInfo() {
        if (calculate.ingrid != null) {
            viewTitle.setText(calculate.ingrid.name);
            setFavIcon();
            // Each call records the id through both addLastOpen and addViewsIngrid; getIngrid is
            // the only caller shown.
            DbSetting.getInstance(this).addLastOpen(calculate.ingrid.id);
            DbSetting.getInstance(this).addViewsIngrid(calculate.ingrid.id);
        }
    }

    void setFavIcon() {
        Ingrid item = calculate.ingrid;
        if (item != null) {
            DbSetting db = DbSetting.getInstance(this);
            // Exactly one of the add and remove icons is visible, chosen by the stored favorite
            // state.
            boolean isFav = db.isFav(item.id);
            if (isFav) {
                viewFavAdd.setVisibility(View.GONE);
                viewFavDell.setVisibility(View.VISIBLE);
            } else {
                viewFavAdd.setVisibility(View.VISIBLE);
                viewFavDell.setVisibility(View.GONE);
            }
        }
    }

    // Данные
    private void setArrayForAdapter(Unit[] array) {
        // Builds the adapter data from the visible units only and reports how many are hidden. For
        // example, with 5 units of which 2 are hidden, arr gets the 3 visible ones in their
        // original order and the label reads "(2)". When every unit is hidden the adapter gets
        // null, the same as a null array.
        if (array != null) {
            int invisible_count = 0;

            for (Unit unit : array) {
                if (!unit.visible) {
                    invisible_count++;
                }
            }

            setInvisInfo(invisible_count);

            if (invisible_count == 0) {
                sAdapter.createData(array);
            } else if (array.length == invisible_count) {
                sAdapter.createData(null);
            } else {
                int r = 0;
                Unit[] arr = new Unit[array.length - invisible_count];
                for (Unit unit : array) {
                    if (unit.visible) {
                        arr[r] = unit;
                        r++;
                    }
                }
                sAdapter.createData(arr);
            }
        } else {
            sAdapter.createData(null);
        }
    }

    public void setInvisInfo(int count) {
        if (viewInvis != null) {
            if (count == 0) {
                viewInvis.setVisibility(View.GONE);
            } else {
                viewInvis.setVisibility(View.VISIBLE);
                // String.format here uses the default locale to format the count.
                viewInvis.setText(String.format("(%d)", count));
            }
        }
    }


    // Скрол
    void scrollToCurrentId() {
        // -1 means the keyboard has no current unit. posCurrent indexes the filtered
        // sAdapter.array, not origData.
        if (keyboard.getUnitId() != -1) {
            int posFirst = viewList.getFirstVisiblePosition();
            int posLast = viewList.getLastVisiblePosition();
            int posCurrent = Utils.getPosById(keyboard.getUnitId(), sAdapter.array);
            // Nothing happens if any position is unknown or the row lies strictly between the
            // first and last visible rows. A row exactly at either edge still scrolls.
            if ((posFirst == -1 || posLast == -1 || posCurrent == -1) ||
                    (posFirst < posCurrent && posLast > posCurrent)) {
            } else {
                // A row fewer than 5 positions beyond an edge is smooth-scrolled; anything farther
                // away jumps. For example, with rows 10 to 20 visible, row 7 (3 away) scrolls
                // smoothly, while row 30 (10 away) uses setSelection.
                if ((posFirst >= posCurrent && posFirst - posCurrent < 5) ||
                        (posLast <= posCurrent && posCurrent - posLast < 5)) {
                    viewList.smoothScrollToPosition(posCurrent);
                } else {
                    viewList.setSelection(posCurrent);
                }
            }
        }
    }


    // Обработчик кликов
    public void closeDrawer() {
        if (viewDl != null &&
                viewDl.isDrawerOpen(Gravity.START)) {
            viewDl.closeDrawer(Gravity.START);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.visible) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent intent = new Intent(this, KonverterVisiblActivity.class);
                intent.putExtra("napravlenie", calculate.ingrid.id);
                // Nothing is opened while no Ingrid is loaded; the request codes route the results
                // in onActivityResult.
                startActivityForResult(intent, CONST.ACTIVITY_VISIBLY);
            }
        }
        if (v.getId() == R.id.sort) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent intent = new Intent(this, KonverterSortActivity.class);
                intent.putExtra("napravlenie", calculate.ingrid.id);
                startActivityForResult(intent, CONST.ACTIVITY_SORT);
            }
        }
        if (v.getId() == R.id.sokrash) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent intent = new Intent(this, KonverterSokrashActivity.class);
                intent.putExtra("napravlenie", calculate.ingrid.id);
                startActivityForResult(intent, CONST.ACTIVITY_SOKRASH);
            }
        }
        if (v.getId() == R.id.draweropen) {
            if (viewDl.isDrawerOpen(Gravity.START)) {
                viewDl.closeDrawer(Gravity.START);
            } else {
                viewDl.openDrawer(Gravity.START);
            }
        }
        if (v.getId() == R.id.favorite_add
                || v.getId() == R.id.favorite_dell) {
            if (calculate.ingrid != null) {
                DbSetting dbu = DbSetting.getInstance(this);
                // setFav returns the new state: true means the item was just added, false that it
                // was removed. The icons are then refreshed to match.
                boolean favorite = dbu.setFav(calculate.ingrid.id);
                if (favorite) {
                    Toast.makeText(getBaseContext(),
                            getText(R.string.favorite_add), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getBaseContext(),
                            getText(R.string.favorite_dell), Toast.LENGTH_SHORT)
                            .show();
                }
                setFavIcon();
            }
        }
        if (v.getId() == R.id.exit) {
            // The task goes to the background and then this process is killed.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Each branch first stores the current origData for the
        // Ingrid through updateSettings.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CONST.ACTIVITY_VISIBLY) {
                DbSetting dbu = DbSetting.getInstance(this);
                dbu.updateSettings(calculate.ingrid.id, calculate.origData);
                // The visible list is rebuilt and the calculation is run again for the keyboard's
                // current unit and value.
                setArrayForAdapter(calculate.origData);
                calculate.startCalc(keyboard.getUnitId(), keyboard.getUnitAnswer());
            }

            if (requestCode == CONST.ACTIVITY_SORT) {
                DbSetting dbu = DbSetting.getInstance(this);
                dbu.updateSettings(calculate.ingrid.id, calculate.origData);
                // origData is passed to sortedDataConverter before the visible list is rebuilt
                // from it.
                Utils.sortedDataConverter(calculate.origData);
                setArrayForAdapter(calculate.origData);
            }

            if (requestCode == CONST.ACTIVITY_SOKRASH) {
                DbSetting dbu = DbSetting.getInstance(this);
                dbu.updateSettings(calculate.ingrid.id, calculate.origData);
                // Only the rows are redrawn; the list contents are not rebuilt for this request.
                sAdapter.notifyDataSetChanged();
            }
        }
    }


    // Обработка кнопки назад
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open drawer, then hides a shown keyboard when hideKeyboard(true)
        // reports it did so; only otherwise does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewDl.isDrawerOpen(Gravity.START)) {
                viewDl.closeDrawer(Gravity.START);
                return false;
            }

            // Если открыта и спрятана клавиатура
            if (keyboard.hideKeyboard(true)) {
                return false;
            } else {
                super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }


}
