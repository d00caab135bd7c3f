/*
 * Converts an amount of one ingredient between that ingredient's units. onCreate builds the views
 * (including an ad), search, the number keyboard, the Calculate engine and the list adapter. It
 * then loads the ingredient whose id arrives in the "napravlenie" extra, and finishes the screen
 * if the id is missing or unknown. Keyboard callbacks drive Calculate, and Calculate's callbacks
 * toggle the refresh spinner and redraw the list, but only for a result that still matches the
 * keyboard's unit and value. Drawer entries open the visibility, sort and abbreviation screens.
 * When one returns OK, calculate.origData is saved through DbSetting and the list is rebuilt.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.view.Keyboard;

import ru.mail.android.mytarget.ads.MyTargetView;

public class ActivityKonverter extends Activity {

    // ID рекламного слота MyTarget (подставить свой)
    private static final int AD_SLOT_ID = 0;

    Animation animationRotateCenter;

    Calculate calculate;
    ListView viewList;
    View viewRefresh;
    TextView viewInvis;
    MyTargetView viewAd;
    TextView viewTitle;
    LinearLayout viewLayAd;
    View viewFavAdd;
    View viewFavDell;
    adapter_konverter sAdapter;
    Keyboard keyboard;
    _Main app;
    DrawerLayout viewDl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The adapter receives the keyboard, so initKeyboard must run before
        // initAdapter. initIntent comes last because getIngrid uses both calculate and sAdapter.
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

    @Override
    protected void onPause() {
        // The ad view's lifecycle follows the activity's lifecycle; the null check covers the case
        // where onCreate stopped early.
        if (viewAd != null) viewAd.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (viewAd != null) viewAd.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (viewAd != null) viewAd.destroy();
        super.onDestroy();
    }

    public void initVariable() {
        app = (_Main) getApplicationContext();
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews() {
        viewDl = (DrawerLayout) findViewById(R.id.drawer);
        viewDl.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        viewTitle = (TextView) findViewById(R.id.title);
        viewRefresh = findViewById(R.id.refresh);
        viewRefresh.setVisibility(View.GONE);
        viewFavAdd = findViewById(R.id.favorite_add);
        viewFavDell = findViewById(R.id.favorite_dell);
        viewFavAdd.setVisibility(View.GONE);
        viewFavDell.setVisibility(View.GONE);
        viewList = (ListView) findViewById(R.id.listview);
        // A blank footer whose minimum height is one keyboard key size (k_size_key) pads the end
        // of the list.
        View padding = new View(this);
        padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.k_size_key));
        viewList.addFooterView(padding);
        viewInvis = (TextView) findViewById(R.id.visible_count);
        viewInvis.setVisibility(View.GONE);
        viewLayAd = (LinearLayout) findViewById(R.id.ad);

        // The ad view is created in code and added full width to the ad container. The listener is
        // attached before load(), so the onLoad callback can call start().
        viewAd = new MyTargetView(this);
        viewAd.init(AD_SLOT_ID);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayAd.addView(viewAd, params);

        viewAd.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(MyTargetView myTargetView) {
                Log.d("MyTarget", "onLoad");
                // вызываем метод start() для старта показа рекламы после того, как она загрузилась
                myTargetView.start();
            }

            @Override
            public void onNoAd(String reason, MyTargetView myTargetView) {
                Log.d("MyTarget", String.format("onNoAd: %s", reason));
            }

            @Override
            public void onClick(MyTargetView myTargetView) {
                Log.d("MyTarget", "onClick");
            }
        });
        viewAd.load();

    }

    // ===== ПОИСК =====
    void initSearch() {
        // The Finds object is not kept in a field; it lives on through the callbacks it was given.
        // Opening search hides the number keyboard.
        new Finds(this, null, new Finds.InterfaceFind() {
            @Override
            public void onFind(String text) {
                sAdapter.setSearch(text);
            }

            @Override
            public void onShowFind() {
                keyboard.hideKeyboard(true);
            }
        });
    }

    // ===== Initialize keyboard numbers =====
    void initKeyboard() {
        keyboard = new Keyboard(this, null, new Keyboard.OnKeyboardAction() {
            @Override
            public void onChangeItem(int id) {
                // Looks up the unit's position in origData. A result of -1 means the id was not
                // found, and the keyboard's unit is left unchanged.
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
                // Recalculation always uses the keyboard's current unit id and entered value.
                calculate.startCalc(keyboard.getUnitId(), keyboard.getUnitAnswer());
            }

            @Override
            public void onKeyboardShow(LinearLayout viewKeyb) {
                viewLayAd.setVisibility(View.GONE);
                // Posted to viewKeyb so the scroll runs after the keyboard has been shown, once
                // the list's visible positions reflect the new layout.
                viewKeyb.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCurrentId();
                    }
                });
            }

            @Override
            public void onKeyboardHide(LinearLayout viewKeyboard) {
                viewLayAd.setVisibility(View.VISIBLE);
            }
        });
        keyboard.setViewList(viewList);
        keyboard.hideKeyboard(false);
    }

    void initCalculate() {
        calculate = new Calculate(this, null, null, new Calculate.OnCalcAction() {

            @Override
            public void onStartCalc() {
                viewsEnable(false);
            }

            @Override
            public void onEndCalc(int id, Double answer) {
                // Ignores stale results. The spinner and list update only when both id and answer
                // match the keyboard now. Answers match if they are the same reference (including
                // both null) or have equal numeric values. Example: keyboard is on unit 5 with
                // value 2.0. A result for (5, 2.0) is applied, but a late result for (5, 1.0) from
                // an earlier keypress is dropped and the spinner stays.
                if (keyboard.getUnitId() == id && (keyboard.getUnitAnswer() == answer || (keyboard.getUnitAnswer() != null && answer != null && keyboard.getUnitAnswer().doubleValue() == answer.doubleValue()))) {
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
        // The adapter is given the keyboard so it can use it to show rows.
        sAdapter = new adapter_konverter(this, null, keyboard);
        viewList.setAdapter(sAdapter);
    }

    void initIntent() {
        // -1 is the default for a missing extra, and the screen then closes.
        int inrId = getIntent().getIntExtra("napravlenie", -1);
        if (inrId != -1) {
            getIngrid(inrId);
        } else finish();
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

    public void getIngrid(int ingridId) {
        DbConvert dbConvert = DbConvert.getInstance(this);
        // An unknown ingredient, or a null unit list, closes the screen. calculate.setData and
        // setIngridInfo still run before the unit-list check.
        Ingrid ingrid = dbConvert.getIngrid(ingridId);
        if (ingrid != null) {
            Unit[] unitArray = dbConvert.getListUnit(ingridId);
            calculate.setData(ingrid, unitArray);
            setIngridInfo();
            if (unitArray != null) setArrayForAdapter(unitArray);
            else finish();
        } else finish();
    }

    public void setIngridInfo() {
        if (calculate.ingrid != null) {
            viewTitle.setText(calculate.ingrid.name);
            setFavIcon();
            // Every time an ingredient is opened, it is recorded as last opened and its view count
            // is updated.
            DbSetting.getInstance(this).addLastOpen(calculate.ingrid.id);
            DbSetting.getInstance(this).addViewsIngrid(calculate.ingrid.id);
        }
    }

    void setFavIcon() {
        if (calculate.ingrid != null) {
            boolean fav = DbSetting.getInstance(this).isFav(calculate.ingrid.id);
            if (fav) {
                viewFavAdd.setVisibility(View.GONE);
                viewFavDell.setVisibility(View.VISIBLE);
            } else {
                viewFavAdd.setVisibility(View.VISIBLE);
                viewFavDell.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the hidden units and fills the adapter with the visible ones only, in their original
     * order. Example: with 5 units and 2 hidden, vData has 3 entries and the counter reads "(2)".
     * With all 5 hidden, the adapter gets null. A null array also gives the adapter null and
     * leaves the counter unchanged.
     */
    private void setArrayForAdapter(Unit[] array) {
        if (array != null) {
            int count = 0;
            for (Unit unit : array)
                if (!unit.visible) count++;
            setInvisInfo(count);
            if (count == 0) {// Если ничего не скрыто
                sAdapter.createData(array);
            } else {
                if (array.length == count) {// скрыли все
                    sAdapter.createData(null);
                } else {// Скрыли только некоторые разнообразия
                    Unit[] vData = new Unit[array.length - count];
                    int i = 0;
                    for (Unit unit : array)
                        if (unit.visible) {
                            vData[i] = unit;
                            i++;
                        }
                    sAdapter.createData(vData);
                }
            }
        } else sAdapter.createData(null);
    }

    /**
     * Установить информацию о скрытых разнообразиях
     */
    public void setInvisInfo(int count) {
        // A count of zero hides the hidden-unit counter; any other count shows it in brackets.
        if (viewInvis != null)
            if (count == 0) viewInvis.setVisibility(View.GONE);
            else {
                viewInvis.setVisibility(View.VISIBLE);
                viewInvis.setText(String.format("(%d)", count));
            }
    }

    /**
     * Прокручиваем список к текущему элементу, если он не виден целиком
     */
    void scrollToCurrentId() {
        // -1 means no unit is selected. A row strictly between the first and last visible rows is
        // left alone; the edge rows may be only partly visible, so they are not treated as inside.
        // Example: visible rows 10 to 16. Row 13 does not move. Row 16 or 7 scrolls smoothly
        // (within 5 rows). Row 30 jumps straight there with setSelection.
        if (keyboard.getUnitId() != -1) {
            int posFirst = viewList.getFirstVisiblePosition();
            int posLast = viewList.getLastVisiblePosition();
            int posCurent = Utils.getPosById(keyboard.getUnitId(), sAdapter.array);
            if (posFirst != -1 && posLast != -1 && posCurent != -1)
                if (posFirst < posCurent && posLast > posCurent) {
                } else {
                    if (posFirst >= posCurent && posFirst - posCurent < 5 || posLast <= posCurent && posCurent - posLast < 5)
                        viewList.smoothScrollToPosition(posCurent);
                    else
                        viewList.setSelection(posCurent);
                }
        }
    }

    public void closeDrawer() {
        if (viewDl != null && viewDl.isDrawerOpen(GravityCompat.START))
            viewDl.closeDrawer(GravityCompat.START);
    }

    public void onClick(View v) {
        // Each drawer entry closes the drawer and opens its screen with the current ingredient id.
        // The request code tells onActivityResult which screen returned.
        if (v.getId() == R.id.visible) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent i = new Intent(this, ActivityKonverterVisibl.class);
                i.putExtra("napravlenie", calculate.ingrid.id);
                startActivityForResult(i, CONST.ACTIVITY_VISIBLY);
            }
        } else if (v.getId() == R.id.sort) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent i = new Intent(this, ActivityKonverterSort.class);
                i.putExtra("napravlenie", calculate.ingrid.id);
                startActivityForResult(i, CONST.ACTIVITY_SORT);
            }
        } else if (v.getId() == R.id.sokrash) {
            closeDrawer();
            if (calculate.ingrid != null) {
                Intent i = new Intent(this, ActivityKonverterSokrash.class);
                i.putExtra("napravlenie", calculate.ingrid.id);
                startActivityForResult(i, CONST.ACTIVITY_SOKRASH);
            }
        } else if (v.getId() == R.id.draweropen) {
            if (viewDl.isDrawerOpen(GravityCompat.START)) viewDl.closeDrawer(GravityCompat.START);
            else viewDl.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.favorite_add || v.getId() == R.id.favorite_dell) {
            if (calculate.ingrid != null) {
                DbSetting dbSetting = DbSetting.getInstance(this);
                // setFav's return value picks the toast: true shows the favorite_add text, false
                // shows favorite_dell. setFavIcon then re-reads the stored state to swap the two
                // icons.
                boolean add = dbSetting.setFav(calculate.ingrid.id);
                if (add) {
                    Toast.makeText(getBaseContext(), getText(R.string.favorite_add), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), getText(R.string.favorite_dell), Toast.LENGTH_SHORT).show();
                }
                setFavIcon();
            }


        } else if (v.getId() == R.id.exit) {
            // Exit sends the task to the back, then kills the app's own process.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results marked RESULT_OK are handled. Each branch first saves origData for the
        // current ingredient. A visibility change rebuilds the filtered list and reruns the
        // calculation through the keyboard listener. A sort change reorders origData with
        // Utils.sortedDataConverter before rebuilding. An abbreviation change only redraws the
        // list.
        if (resultCode == RESULT_OK) {
            if (requestCode == CONST.ACTIVITY_VISIBLY) {// скрыть/отобразить разнообразие
                DbSetting dbSetting = DbSetting.getInstance(this);
                dbSetting.updateSettings(calculate.ingrid.id, calculate.origData);
                setArrayForAdapter(calculate.origData);
                keyboard.listener.onCalc();
            }
            if (requestCode == CONST.ACTIVITY_SORT) {// Сортировка разнообразий
                DbSetting dbSetting = DbSetting.getInstance(this);
                dbSetting.updateSettings(calculate.ingrid.id, calculate.origData);
                Utils.sortedDataConverter(calculate.origData);
                setArrayForAdapter(calculate.origData);
            }
            if (requestCode == CONST.ACTIVITY_SOKRASH) {// Сокращения изменены
                DbSetting dbSetting = DbSetting.getInstance(this);
                dbSetting.updateSettings(calculate.ingrid.id, calculate.origData);
                sAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer, then hides the keyboard if hideKeyboard reports it was
        // shown. Only when neither applies does it fall through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewDl.isDrawerOpen(GravityCompat.START)) {
                viewDl.closeDrawer(GravityCompat.START);
                return false;
            }
            if (keyboard.hideKeyboard(true)) return false;
            super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
