/*
 * Lets the user edit the sokr text of each visible unit of one Ingrid and save the edits. onCreate
 * must run initViews before initAdapter and initIntent, since the adapter is attached to viewList
 * and then filled from DbConvert. Tapping a row opens the edit block for that unit, typing writes
 * straight into the shared units array, and accept runs TaskSave, which writes every visible
 * unit's sokr to DbSetting, returns RESULT_OK and finishes.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.kylinaria.adapters.adapter_konverter_sokrash;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.view.Finds;
import com.lordeza.kylinaria.othermodules.Utils;

public class KonverterSokrashActivity extends Activity{

	_Main app;
	
	adapter_konverter_sokrash sAdapter;
	Unit[] units;
	Ingrid ingrid;
	
	ListView viewList;
	EditText viewEdit;
	TextView viewName;
	View viewSave, viewRefresh; 
	
	View viewBlock;
	
	/**
	 * Holds the id of the unit being edited, not its array index; -1 means nothing is selected and
	 * the edit block is hidden.
	 */
	int currentPos = -1;
	
	Animation animationRotateCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//инициализация переменных
		initVariable();
		
		//устанавливаем тему для приложения
		Utils.setThemes(this);
		
		setContentView(R.layout.activity_edit_sokrash);
		
		//инициализация вью элементов
		initViews();

		//инициилизация строки поиска
		initSearch();
		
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
		viewList = (ListView)findViewById(R.id.listview);
		viewRefresh = findViewById(R.id.refresh);
		viewRefresh.setVisibility(View.GONE);
		viewSave = findViewById(R.id.accept);
		
		viewBlock = findViewById(R.id.keyboard_block);
		// The edit block stays hidden until onSelectItem picks a unit.
		viewBlock.setVisibility(View.GONE);
		
		viewName = (TextView)findViewById(R.id.name);
		viewEdit = (EditText)findViewById(R.id.edit);
		viewEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including the setText in onSelectItem, and writes the text
				// into the selected unit so the list and TaskSave see it without a separate copy
				// step.
				int pos = Utils.getPosById(currentPos, units);
				if(pos > -1){
					Unit unit = units[pos];
					unit.sokr = s.toString().trim();
					// Blank or all-space input never leaves sokr empty: typing "  " trims to "",
					// so sokr falls back to what getSokr returns.
					if(unit.sokr.length() == 0) unit.sokr = unit.getSokr();
					sAdapter.notifyDataSetChanged();
				}else{
					// If the selected id is not found in units, the selection is dropped and the
					// edit block hidden.
					currentPos = -1;
					viewBlock.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	
	
	//инициализация строки поиска
	void initSearch(){
		new Finds(this, null, new Finds.InterfaceFind() {
			@Override
			public void onShowFind() {}
			@Override
			public void onFind(String search) {
				sAdapter.setSearch(search);
			}
		});
	}
	
		
	
	// инициализация адаптера //
	public void initAdapter(){
		// The adapter starts empty and gets rows later from setArrayForAdapter; the listener
		// receives a unit id, which is mapped back to an index in units.
		sAdapter = new adapter_konverter_sokrash(this, null, new adapter_konverter_sokrash.OnSelectListener() {
			@Override
			public void onSelectItem(int id) {
				int pos = Utils.getPosById(id, units);
				if(pos > -1){
					currentPos = id;
					viewBlock.setVisibility(View.VISIBLE);
					viewName.setText(units[pos].name);
					// This setText fires afterTextChanged, which writes the same trimmed text back
					// and refreshes the list.
					viewEdit.setText(units[pos].sokr);
				}else{
					currentPos = -1;
					viewBlock.setVisibility(View.GONE);
				}
			}
		});
		viewList.setAdapter(sAdapter);
	}
	
	
	
	//инициализация интента
	void initIntent(){
		Intent intent = getIntent();
		// The Ingrid id comes from the "napravlenie" extra; without it the activity closes at
		// once.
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
		// Only visible units reach the adapter while units keeps them all. Example: five units
		// with two hidden gives invis = 2 and a new array of 3 in the original order; all hidden
		// passes null; none hidden passes data itself.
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
	
	
	
	
	/**
	 * Passing false hides and disables accept, disables the edit field and shows the spinning
	 * refresh view while saving; true reverses all of this.
	 */
	public void viewsEnable(boolean yes){
		if(yes){
			viewSave.setEnabled(true);
			viewSave.setVisibility(View.VISIBLE);
			viewRefresh.setVisibility(View.GONE);
			viewEdit.setEnabled(true);
			viewRefresh.clearAnimation();
		}else{
			viewSave.setEnabled(false);
			viewSave.setVisibility(View.GONE);
			viewRefresh.setVisibility(View.VISIBLE);
			viewEdit.setEnabled(false);
			viewRefresh.setAnimation(animationRotateCenter);
		}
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
	
	
	class TaskSave extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewsEnable(false);
		}
		@Override
		protected Void doInBackground(Void... arg) {
			// Runs off the UI thread; hidden units are skipped, so only rows the user could see
			// get their sokr written.
			if(units != null){
				DbSetting db = DbSetting.getInstance(KonverterSokrashActivity.this);
				db.openDB("doInBackground");
				for (Unit unit : units) {
					if(unit.visible) db.setSokr(unit.id, unit.sokr);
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
