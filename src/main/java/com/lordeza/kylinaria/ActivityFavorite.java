/*
 * Shows the user's favourite items as a list and opens the converter for the one they tap.
 * onCreate sets up the views, the adapter and search, then loads the favourites from DbSetting in
 * a background task. The task shows the spinning refresh view while it loads and hands the result
 * to the adapter. onResume reloads only when the refreshFav flag on the application object is
 * true. A configuration change rereads the items-per-line setting and rebuilds the rows from the
 * array already loaded.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.lordeza.kylinaria.adapters.adapter_napravlenie;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Finds;

public class ActivityFavorite extends Activity {

    Animation animationRotateCenter;

    ListView viewList;
    Finds find;
    View viewHint;
    _Main app;
    adapter_napravlenie sAdapter;
    View viewRefresh;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the items-per-line setting is reread here. The rows are rebuilt from array_origin,
        // so the loaded data is reused and no new database query runs.
        DbSetting dbSetting = DbSetting.getInstance(this);
        dbSetting.loadSettingItemInLine();
        sAdapter.countItemInLine = dbSetting.countItemInLine;
        sAdapter.createData(sAdapter.array_origin);
    }

    @Override
    protected void onResume() {
        // getData clears refreshFav before it loads, so one raised flag causes exactly one reload.
        if (app.refreshFav) getData();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews must run before initAdapter, because the adapter is set on
        // viewList. initSearch must run before getData, because viewsEnable calls
        // find.showControls.
        initVariable();
        Utils.setThemes(this);
        setContentView(R.layout.activity_favorite);
        initViews();
        initAdapter();
        initSearch();
        getData();
    }


    public void initVariable() {
        app = (_Main) getApplicationContext();
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews() {
        viewHint = findViewById(R.id.hint);
        viewHint.setVisibility(View.GONE);

        viewRefresh = findViewById(R.id.refresh);
        viewRefresh.setVisibility(View.GONE);

        viewList = (ListView) findViewById(R.id.listview);
    }

    public void initAdapter() {
        DbSetting dbSetting = DbSetting.getInstance(this);
        // The adapter starts with null data. The display settings (modeLine, countItemInLine,
        // showImg) are read once here; only countItemInLine is refreshed later. A tapped item's id
        // is passed to ActivityKonverter under the extra "napravlenie", the key that activity
        // reads.
        sAdapter = new adapter_napravlenie(this, null, dbSetting.modeLine, dbSetting.countItemInLine, dbSetting.showImg, new adapter_napravlenie.OnSelectListener() {
            @Override
            public void onSelectItem(int id) {
                Intent intent = new Intent(ActivityFavorite.this, ActivityKonverter.class);
                intent.putExtra("napravlenie", id);
                startActivity(intent);
            }
        });
        viewList.setAdapter(sAdapter);
    }

    public void initSearch() {
        // Typing in search filters the adapter through setSearch. Showing the search bar needs no
        // extra action on this screen.
        find = new Finds(this, null, new Finds.InterfaceFind() {
            @Override
            public void onFind(String text) {
                sAdapter.setSearch(text);
            }

            @Override
            public void onShowFind() {
            }
        });
    }

    public void getData() {
        // The flag is cleared before the task starts, not when it finishes.
        app.refreshFav = false;
        MyTask mt = new MyTask();
        mt.execute();
    }

    /**
     * Убираем/Отображаем View для загрузки, обновления
     */
    public void viewsEnable(boolean enable) {
        // true means loading has finished. The hint view and the search controls then depend on
        // whether any favourites were loaded.
        if (enable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
            // A null or empty result shows the hint and hides search. Tapping the hint opens
            // ActivityNapravlenie (see onClick).
            if (sAdapter != null && sAdapter.array_origin != null && sAdapter.array_origin.length > 0) {
                viewHint.setVisibility(View.GONE);
                find.showControls(true);
            } else {
                viewHint.setVisibility(View.VISIBLE);
                find.showControls(false);
            }
        } else {
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
            viewHint.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // The back view closes this screen. The hint view, which is only visible when the list is
        // empty, opens ActivityNapravlenie.
        if (v.getId() == R.id.back) finish();
        if (v.getId() == R.id.hint) {
            startActivity(new Intent(this, ActivityNapravlenie.class));
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it. The
     * database read therefore does not block the UI, and the views are touched only from the UI
     * thread. The result can be null, in which case viewsEnable shows the hint.
     */
    class MyTask extends AsyncTask<Void, Integer, Ingrid[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewsEnable(false);
        }

        @Override
        protected Ingrid[] doInBackground(Void... urls) {
            DbSetting dbSetting = DbSetting.getInstance(ActivityFavorite.this);
            return dbSetting.getListFavs();
        }

        @Override
        protected void onPostExecute(Ingrid[] result) {
            super.onPostExecute(result);
            sAdapter.createData(result);
            viewsEnable(true);
        }
    }
}
