/*
 * Lets the user choose which units of one Ingrid are visible and save that choice. Unlike the sort
 * and sokr screens, the adapter is given every unit, hidden ones included, since this screen is
 * where the visible flag changes. Select-all and select-none set the flag on each unit in units
 * and refresh the list; accept runs TaskSave, which stores every unit's flag in DbSetting, returns
 * RESULT_OK and finishes.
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
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.othermodules.Utils;

public class KonverterVisiblActivity extends Activity{

	_Main app;
	
	adapter_konverter_visibl sAdapter;
	Unit[] units;
	Ingrid ingrid;
	
	
	ListView viewList;
	View viewSave, viewSelectAll, viewSelectNone, viewRefresh;
	
	
	Animation animationRotateCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//инициализация переменных
		initVariable();
		
		//устанавливаем тему для приложения
		Utils.setThemes(this);
		
		setContentView(R.layout.activity_edit_visible);
		
		//инициализация вью элементов
		initViews();

		//инициилизация строки поиска
		initSearch();
		
		//инициализация списка единиц измерений
		initAdapter();
		
		//инициализация интента
		initIntent();
		
		
	}
	
	
	
	// инициализация переменных //
	public void initVariable(){
		app = (_Main)getApplicationContext();
		
		animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update); 
	}
	
	
	
	// инициализация вью элементов //
	public void initViews(){
		viewList = (ListView)findViewById(R.id.listview);
		viewRefresh = findViewById(R.id.refresh);
		viewRefresh.setVisibility(View.GONE);
		viewSave = findViewById(R.id.accept);
		viewSelectAll = findViewById(R.id.check_all);
		viewSelectNone = findViewById(R.id.check_none);
	}
	
	
	
	//инициализация строки поиска
	void initSearch(){
		new Finds(this, null, new Finds.InterfaceFind() {
			@Override
			public void onShowFind() {}
			@Override
			public void onFind(String search) {
				// Filtering is left to the adapter; the activity only forwards the query text.
				sAdapter.setSearch(search);
			}
		});
	}
	
	
	
	// инициализация адаптера единиц измерения //
	public void initAdapter(){
		sAdapter = new adapter_konverter_visibl(this, null);
		viewList.setAdapter(sAdapter);
	}
	
	
	
	//инициализация интента
	void initIntent(){
		Intent intent = getIntent();
		// The Ingrid id comes from the "napravlenie" extra; without it, or when DbConvert returns
		// null for the Ingrid or its units, the activity finishes.
		int id = intent.getIntExtra("napravlenie", -1);
		if(id != -1){
			getIngrid(id);
		}else finish();
	}
	
	
	
	// получение из БД вещества и его едениц //
	public void getIngrid(int id){
		DbConvert db = DbConvert.getInstance(this);
		
		ingrid = db.getIngrid(id);
		if(ingrid != null){
			units = db.getListUnit(id);
			if(units != null){
				// units goes to the adapter unfiltered, because hiding and showing units is what
				// this screen edits.
				sAdapter.createData(units);
			}
			else finish();
		}else finish();
	}	
	
	
	
	
	// обработчик нажатий //
	public void onClick(View v){
		// check_all and check_none only change flags in memory; nothing reaches the database until
		// accept runs TaskSave.
		if(v.getId() == R.id.check_all){
			if(units != null){
				for(Unit row : units){
					row.visible = true;
				}
				sAdapter.notifyDataSetChanged();
			}
		}
		if(v.getId() == R.id.check_none){
			if(units != null){
				for(Unit row : units){
					row.visible = false;
				}
				sAdapter.notifyDataSetChanged();
			}
		}
		if(v.getId() == R.id.accept){
			TaskSave task = new TaskSave();
			task.execute();
		}
		if(v.getId() == R.id.back){
			finish();
		}
		
	}
	
	
	
	
	
	/**
	 * Beyond swapping accept for the spinning refresh view, also locks select-all and select-none
	 * so the flags cannot change while a save runs.
	 */
	public void viewsEnable(boolean yes){
		if(yes){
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
		protected Void doInBackground(Void... arg) {
			if(units != null){
				DbSetting db = DbSetting.getInstance(KonverterVisiblActivity.this);
				db.openDB("doInBackground");
				// Every unit is written, visible or not, keyed by ingrid.id and the unit id, so
				// unticked units are stored as hidden.
				for (Unit unit : units) {
					db.setVisible(ingrid.id, unit.id, unit.visible);
				}
				db.closeDB("doInBackground");
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewsEnable(true);
			Intent sendIntent = new Intent();
			setResult(RESULT_OK, sendIntent);
			finish();
		}
	}
	
	
	
	

}
