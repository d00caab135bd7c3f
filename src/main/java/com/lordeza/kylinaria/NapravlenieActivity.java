/*
 * Shows a list of Ingrid records that a background AsyncTask loads from DbConvert, lets the user
 * filter it by search text, and opens KonverterActivity for the chosen entry. onCreate sets up the
 * views, then the adapter, then search, and only then calls getData, because MyTask's callbacks
 * use viewRefresh and sAdapter. The app-wide refreshList flag is cleared by getData, so onResume
 * reloads only when the flag has been set again. While loading, the refresh view is shown and
 * spins; onPostExecute hands the array to the adapter and hides it.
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
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.othermodules.Utils;

public class NapravlenieActivity extends Activity {

    _Main app;
    adapter_napravlenie sAdapter;
    Animation animationRotateCenter;
    ListView viewList;
    View viewRefresh;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DbSetting dbSetting = DbSetting.getInstance(this);
        // Reloads the items-per-line count from settings and rebuilds the rows from the adapter's
        // original array, so the grid follows the new configuration without querying the database
        // again.
        dbSetting.loadSettingItemInLine();
        sAdapter.countItemInLine = dbSetting.countItemInLine;
        sAdapter.createData(sAdapter.array_origin);
    }

    @Override
    protected void onResume() {
        // getData clears the flag, so the onResume that follows onCreate does not start a second
        // load.
        if(app.refreshList) getData();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariable();

        // The theme has to be applied before setContentView inflates the layout, or the views are
        // created with the old theme.
        Utils.setThemes(this);
        setContentView(R.layout.activity_napravlenie);

        // initViews must run first: initAdapter attaches to viewList, and viewsEnable in MyTask
        // uses viewRefresh.
        initViews();
        initAdapter();
        initSearch();

        getData();
    }

    public void initVariable(){
        app = (_Main) getApplicationContext();

        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews(){
        viewRefresh = findViewById(R.id.refresh);
        viewRefresh.setVisibility(View.GONE);

        viewList = (ListView) findViewById(R.id.listview);
    }

    public void initAdapter(){
        DbSetting dbSetting = DbSetting.getInstance(this);
        // The adapter starts with no data (null); MyTask fills it through createData when loading
        // finishes.
        sAdapter = new adapter_napravlenie(this, null, dbSetting.modeLine, dbSetting.countItemInLine, dbSetting.showImg,
                new adapter_napravlenie.OnSelectListener() {
            @Override
            public void onSelectItem(int id) {
                Intent intent = new Intent(NapravlenieActivity.this, KonverterActivity.class);
                // Passes the selected id under the key "napravlenie".
                intent.putExtra("napravlenie", id);
                startActivity(intent);
            }
        });
        viewList.setAdapter(sAdapter);
    }

    public void initSearch(){
        // The search text from Finds goes straight to the adapter as a filter.
        new Finds(this, null, new Finds.InterfaceFind() {
            @Override
            public void onShowFind() {

            }

            @Override
            public void onFind(String text) {
                sAdapter.setSearch(text);
            }
        });
    }

    public void getData(){
        // The flag is cleared before the task starts.
        app.refreshList = false;
        MyTask mt = new MyTask();
        mt.execute();
    }

    /**
     * false shows the refresh view and spins it while data loads; true hides it and stops the
     * animation.
     */
    public void viewsEnable(boolean enable){
        if(enable){
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
        }else{
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
        }
    }

    /**
     * Only the view with id back is handled; it closes the activity.
     */
    public void onClick(View v){
        if(v.getId() == R.id.back){
            finish();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and may touch views; doInBackground runs
     * on a worker thread and only reads the database.
     */
    class MyTask extends AsyncTask<Void, Integer, Ingrid[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewsEnable(false);
        }

        @Override
        protected Ingrid[] doInBackground(Void... urls) {
            DbConvert dbConvert = DbConvert.getInstance(NapravlenieActivity.this);
            return dbConvert.getListIngrids();
        }

        @Override
        protected void onPostExecute(Ingrid[] result) {
            super.onPostExecute(result);
            sAdapter.createData(result);
            viewsEnable(true);
        }
    }
}
