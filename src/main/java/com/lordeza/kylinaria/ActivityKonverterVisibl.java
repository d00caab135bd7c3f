/*
 * Lets the user choose which units of one conversion direction are shown, then saves the choice.
 * Unlike the sort and abbreviation screens, the adapter gets the whole units array, hidden units
 * included, so toggling a flag in the list changes the same objects that are later saved.
 * Select-all and select-none set every flag at once, search passes its text to the adapter, and
 * TaskSave writes each unit's flag off the UI thread before returning RESULT_OK.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.lordeza.kylinaria.adapters.adapter_konverter_visibl;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Finds;

public class ActivityKonverterVisibl extends Activity{
	_Main app;
	
	Ingrid ingrid;
	Unit[] units;
	
	Animation animationRotateCenter;

	ListView viewList;
	View viewRefresh;
	View viewSave;
	View viewSelectAll;
	View viewSelectNone;
	
	adapter_konverter_visibl sAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		Utils.setThemes(this);
		setContentView(R.layout.activity_edit_visible);
		initViews();
		initSearch();
		initAdapter();
		initIntent();
	}

	public void initVariable(){
		app = (_Main) getApplicationContext();
		animationRotateCenter = AnimationUtils.loadAnimation(this,
				R.anim.animate_update);
	}

	public void initViews() {
		viewList = (ListView) findViewById(R.id.listview);
		viewRefresh = findViewById(R.id.refresh);
		viewRefresh.setVisibility(View.GONE);

		viewSave = findViewById(R.id.accept);
		viewSelectAll = findViewById(R.id.check_all);
		viewSelectNone = findViewById(R.id.check_none);
	}

	void initSearch() {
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

	public void initAdapter() {
		// Built with no data; getIngrid fills it after the intent is read, so initAdapter must run
		// before initIntent.
		sAdapter = new adapter_konverter_visibl(this, null);
		viewList.setAdapter(sAdapter);
	}
	
	void initIntent(){
		Intent intent = getIntent();
		int napr = intent.getIntExtra("napravlenie", -1);
		if(napr != -1){
			getIngrid(napr);
		}else{
			finish();
		}
	}
	
	public void getIngrid(int napto) {
		DbConvert db = DbConvert.getInstance(this);
		ingrid = db.getIngrid(napto);
		if (ingrid != null) {
			units = db.getListUnit(napto);
			if (units != null) {
				// Passes the full array, not a filtered copy, so hidden units stay listed and can
				// be switched back on.
				sAdapter.createData(units);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	public void onClick(View view){
		// Both bulk buttons loop over units itself, so every unit is changed whatever rows the
		// list currently shows; the adapter is then asked to redraw.
		if(view.getId() == R.id.check_all){
			if(units != null){
				for(Unit u : units){
					u.visible = true;
				}
				sAdapter.notifyDataSetChanged();
			}
		}
		if(view.getId() == R.id.check_none){
			if(units != null){
				for(Unit u : units){
					u.visible = false;
				}
				sAdapter.notifyDataSetChanged();
			}
		}
		if(view.getId() == R.id.accept){
			TaskSave save = new TaskSave();
			save.execute();
		}
		if(view.getId() == R.id.back){
			finish();
		}
	}
	
	
	/**
	 * false disables both bulk buttons and hides Save, so no bulk toggle or second save can start
	 * while TaskSave is writing; true restores them and stops the refresh animation.
	 */
	public void viewsEnable(boolean enable){
		if(enable){
			viewSelectAll.setEnabled(true);
			viewSelectNone.setEnabled(true);
			
			viewSave.setEnabled(true);
			viewSave.setVisibility(View.VISIBLE);
			
			viewRefresh.setVisibility(View.GONE);
			
			viewRefresh.clearAnimation();
		}else{
			viewSelectAll.setEnabled(false);
			viewSelectNone.setEnabled(false);
			
			viewSave.setEnabled(false);
			viewSave.setVisibility(View.GONE);
			
			viewRefresh.setVisibility(View.VISIBLE);
			
			viewRefresh.setAnimation(animationRotateCenter);
		}
	}
	
	class TaskSave extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewsEnable(false);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			if (units != null) {
				DbSetting db = DbSetting.getInstance(ActivityKonverterVisibl.this);
				db.openDB("doInBackground");
				for (Unit u : units) {
					// Every unit is written, visible or not, because this screen sets the visible
					// flag for all of them.
					db.setVisible(ingrid.id, u.id, u.visible);
				}
				db.closeDB("doInBackground");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewsEnable(true);
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
