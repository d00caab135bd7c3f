/*
 * Lists the user's favorites from DbSetting in an adapter_napravlenie and opens KonverterActivity
 * for a tapped item, passing its id as the "napravlenie" extra. MyTask loads the data off the UI
 * thread: it shows a spinning refresh indicator first, then fills the adapter and restores the
 * views. onResume reloads only while the application's refreshFav flag is set, and getData clears
 * that flag. onCreate must call initViews before initAdapter and initSearch, and create both
 * sAdapter and find before getData, because viewsEnable reads all of them when the load ends.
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
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.othermodules.Utils;

public class FavoriteActivity extends Activity {
    Animation animationRotateCenter;
    _Main app;
    Finds find;
    adapter_napravlenie sAdapter;

    View viewHint;
    View viewRefresh;
    ListView viewList;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        DbSetting db = DbSetting.getInstance(this);
        db.loadSettingItemInLine();
        sAdapter.countItemInLine = db.countItemInLine;
        sAdapter.createData(sAdapter.array_origin);
    }


    @Override
    protected void onResume() {
        // After onCreate the flag is already false, because getData cleared it, so the first
        // resume does not start a second load.
        if (app.refreshFav) {
            getData();
        }
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariable();
        // The theme is applied before setContentView so that the inflated layout uses it.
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
        DbSetting db = DbSetting.getInstance(this);
        // The adapter starts with no data; MyTask supplies it in onPostExecute.
        sAdapter = new adapter_napravlenie(this, null, db.modeLine, db.countItemInLine,
                db.showImg, new adapter_napravlenie.OnSelectListener() {
            @Override
            public void onSelectItem(int napravlenie_id) {
                Intent intent = new Intent(FavoriteActivity.this,
                        KonverterActivity.class);
                intent.putExtra("napravlenie", napravlenie_id);
                startActivity(intent);
            }
        });
        viewList.setAdapter(sAdapter);
    }

    public void initSearch() {
        // Typing in the search box filters the adapter; opening the search does nothing extra
        // here.
        find = new Finds(this, null, new Finds.InterfaceFind() {
            @Override
            public void onShowFind() {
            }

            @Override
            public void onFind(String hint) {
                sAdapter.setSearch(hint);
            }
        });
    }

    public void getData() {
        // The flag is cleared before the task starts, so later resumes do not reload unless
        // something sets it again.
        app.refreshFav = false;
        MyTask mt = new MyTask();
        mt.execute();
    }

    public void viewsEnable(boolean enable) {
        if (enable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
            // With a null or empty favorites array, the hint is shown and the search controls are
            // hidden; tapping the hint opens NapravlenieActivity through onClick.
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

    public void onClick(View view) {
        // Only the back and hint ids do anything; any other view id is ignored.
        if (view.getId() == R.id.back) {
            finish();
        }
        if (view.getId() == R.id.hint) {
            startActivity(new Intent(this, NapravlenieActivity.class));
        }
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around a background read of getListFavs.
     */
    class MyTask extends AsyncTask<Void, Integer, Ingrid[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewsEnable(false);
        }

        @Override
        protected Ingrid[] doInBackground(Void... params) {

            DbSetting db = DbSetting.getInstance(FavoriteActivity.this);
            return db.getListFavs();
        }

        @Override
        protected void onPostExecute(Ingrid[] result) {
            super.onPostExecute(result);
            sAdapter.createData(result);
            viewsEnable(true);
        }

    }
}
