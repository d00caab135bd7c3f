/*
 * Lets the user reorder the visible units of one Ingrid in a DragNDropListView and save that
 * order. onCreate builds the views, attaches an empty adapter, then loads the Ingrid and its units
 * from DbConvert, finishing if either is missing. units keeps every unit while the adapter gets
 * only visible ones; accept runs TaskSave, which writes a sort value for each unit to DbSetting
 * from the adapter's array, returns RESULT_OK and finishes.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lordeza.kylinaria.adapters.adapter_konverter_sort;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.view.DragNDropListView;
import com.lordeza.kylinaria.othermodules.Utils;

public class KonverterSortActivity extends Activity{

	_Main app;
	
	adapter_konverter_sort sAdapter;
	Unit[] units;
	Ingrid ingrid;
	
	
	DragNDropListView viewList;
	View viewSave, viewRefresh;
	
	
	Animation animationRotateCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//инициализация переменных
		initVariable();
		
		//устанавливаем тему для приложения
		Utils.setThemes(this);
		
		setContentView(R.layout.activity_edit_sort);
		
		//инициализация вью элементов
		initViews();

		//инициализация адаптера списка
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
		viewList = (DragNDropListView)findViewById(R.id.listview);
		viewRefresh = findViewById(R.id.refresh);
		viewRefresh.setVisibility(View.GONE);
		viewSave = findViewById(R.id.accept);
	}
	
	
	
	// инициализация адаптера //
	public void initAdapter(){
		sAdapter = new adapter_konverter_sort(this, null);
		// Attached with setDragNDropAdapter rather than setAdapter; rows arrive later through
		// setArrayForAdapter.
		viewList.setDragNDropAdapter(sAdapter);
	}
	
	
	
	//инициализация интента
	void initIntent(){
		Intent intent = getIntent();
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
			if(units != null) setArrayForAdapter(units);
			else finish();
		}else finish();
	}	
	
	
	
	
	// формируем массив для адаптера //
	private void setArrayForAdapter(Unit[] data){
		// Hidden units are dropped with order kept: units A (visible), B (hidden), C (visible)
		// give the adapter [A, C]; all hidden gives null.
		if(data != null){
			int i=0;
			int invis=0;
			for (Unit unit : data) {
				if(!unit.visible) invis++;
			}
			if(invis == 0)sAdapter.createData(data);
			else if(data.length == invis)sAdapter.createData(null);
			else{
				Unit[] vis = new Unit[data.length - invis];
				for (Unit unit : data) {
					if(unit.visible) vis[i++] = unit;
				}
				sAdapter.createData(vis);
			}
		}else sAdapter.createData(null);
	}
	
	
	
	
	// обработчик нажатий //
	public void onClick(View v){
		if(v.getId() == R.id.accept){
			TaskSave task = new TaskSave();
			task.execute();
		}
		if(v.getId() == R.id.back){
			finish();
		}
		
	}
	
	
	
	
	
	/**
	 * Swaps accept for the spinning refresh view while saving and back afterwards.
	 */
	public void viewsEnable(boolean yes){
		if(yes){
			viewSave.setEnabled(true);
			viewSave.setVisibility(View.VISIBLE);
			viewRefresh.setVisibility(View.GONE);
			viewRefresh.clearAnimation();
		}else{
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
			// Loops over the full units array rather than the adapter's, so hidden units get a
			// sort value too.
			if(units != null){
				DbSetting db = DbSetting.getInstance(KonverterSortActivity.this);
				db.openDB("doInBackground");
				for (Unit unit : units) {
					if(unit.visible){
						// A visible unit's sort value is its index in sAdapter.array at save time:
						// with the array [C, A], C gets 0 and A gets 1. A visible unit missing
						// from that array is not written.
						int pos = Utils.getPosById(unit.id, sAdapter.array);
						if(pos > -1){
							db.setSort(ingrid.id, unit.id, pos);
						}
					}
					else db.setSort(ingrid.id, unit.id, 999);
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
