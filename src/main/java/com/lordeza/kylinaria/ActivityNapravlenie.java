/*
 * Shows a list of Ingrid records read from DbConvert and opens ActivityKonverter for the tapped
 * one, passing its id as the "napravlenie" extra. onCreate sets up the application reference,
 * theme, layout, adapter and search, then starts the first load. Each load runs in MyTask: a
 * rotating refresh view is shown, the records are read on a worker thread, and the adapter is
 * filled back on the UI thread. The shared refreshList flag on _Main lets onResume reload only
 * when a reload was requested.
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
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Finds;

public class ActivityNapravlenie extends Activity {

    _Main app;
    View viewRefresh;
    Animation animationRotateCenter;
    ListView viewList;
    adapter_napravlenie sAdapter;

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Reloads the per-line item count from DbSetting and rebuilds the rows from
        // sAdapter.array_origin, so the new layout applies without querying DbConvert again.
        super.onConfigurationChanged(newConfig);
        DbSetting dbSetting = DbSetting.getInstance(this);
        dbSetting.loadSettingItemInLine();
        sAdapter.countItemInLine = dbSetting.countItemInLine;
        sAdapter.createData(sAdapter.array_origin);
    }

    @Override
    protected void onResume() {
        // getData clears refreshList before loading, so one request gives one reload, and the
        // first onResume after onCreate does not load a second time.
        if (app.refreshList) {
            getData();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        Utils.setThemes(this);
        setContentView(R.layout.activity_napravlenie);
        initViews();
        initAdapter();
        initSearch();
        getData();
    }

    public void initVariable() {
        // The cast only succeeds when the application class is _Main; otherwise it throws
        // ClassCastException.
        app = (_Main) getApplicationContext();
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews() {
        viewRefresh = findViewById(R.id.refresh);
        // Hidden until a load starts; viewsEnable toggles it.
        viewRefresh.setVisibility(View.GONE);
        viewList = (ListView) findViewById(R.id.listview);
    }

    public void initAdapter() {
        DbSetting dbSetting = DbSetting.getInstance(this);
        // Created with null data before getData runs, so onPostExecute always has an adapter to
        // fill.
        sAdapter = new adapter_napravlenie(this, null, dbSetting.modeLine, dbSetting.countItemInLine, dbSetting.showImg, new adapter_napravlenie.OnSelectListener() {
            @Override
            public void onSelectItem(int id) {
                Intent intent = new Intent(ActivityNapravlenie.this, ActivityKonverter.class);
                intent.putExtra("napravlenie", id);
                startActivity(intent);
            }
        });
        viewList.setAdapter(sAdapter);
    }

    public void initSearch() {
        // The Finds instance is not kept; its callback sends each search string to
        // sAdapter.setSearch.
        Finds finds = new Finds(this, null, new Finds.InterfaceFind() {
            @Override
            public void onFind(String msg) {
                sAdapter.setSearch(msg);
            }

            @Override
            public void onShowFind() {

            }
        });
    }

    public void getData() {
        app.refreshList = false;
        MyTask mt = new MyTask();
        mt.execute();
    }

    class MyTask extends AsyncTask<Void, Integer, Ingrid[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewsEnable(false);
        }

        @Override
        protected Ingrid[] doInBackground(Void... urls) {
            DbConvert dbConvert = DbConvert.getInstance(ActivityNapravlenie.this);
            return dbConvert.getListIngrids();
        }

        @Override
        protected void onPostExecute(Ingrid[] result) {
            // Runs on the UI thread, so the adapter is only changed there, and then hides the
            // refresh view.
            super.onPostExecute(result);
            sAdapter.createData(result);
            viewsEnable(true);
        }
    }

    /**
     * true hides the refresh view and stops its rotation; false shows it and starts the rotation.
     */
    public void viewsEnable(boolean enable) {
        if (enable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
        } else {
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
        }
    }

    /**
     * Only the back view finishes the activity; clicks from any other id are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
