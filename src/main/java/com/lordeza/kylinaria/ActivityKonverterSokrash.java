/*
 * Lets the user edit the abbreviation of each visible unit of one conversion direction and save
 * them all at once. onCreate builds the views, search and adapter before reading the "napravlenie"
 * extra, because loading units calls setArrayForAdapter on the adapter that must already exist.
 * Tapping a row selects a unit by id into currentPos and opens the edit block. Every text change
 * is written straight into that shared Unit object, so the list and the save task see edits
 * without any copy. Accept runs TaskSave, which writes the abbreviations of visible units off the
 * UI thread and finishes with RESULT_OK.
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
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Finds;

public class ActivityKonverterSokrash extends Activity{
	_Main app;
	
	Ingrid ingrid;
	Unit[] units;
	
	Animation animationRotateCenter;

	ListView viewList;
	View viewRefresh;
	View viewSave;
	View viewBlock;
	TextView viewName;
	EditText viewEdit;
	
	adapter_konverter_sokrash sAdapter;
	
	/**
	 * Id of the unit being edited, not its list position, or -1 when none; each use turns it into
	 * an index into units through Utils.getPosById.
	 */
	int currentPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		Utils.setThemes(this);
		setContentView(R.layout.activity_edit_sokrash);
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
		viewBlock = findViewById(R.id.keyboard_block);
		viewBlock.setVisibility(View.GONE);
		
		viewName = (TextView) findViewById(R.id.name);
		viewEdit = (EditText) findViewById(R.id.edit);
		
		viewEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This also fires when onSelectItem calls setText, so selecting a row writes that
				// unit's text back to it in trimmed form.
				int pos = Utils.getPosById(currentPos, units);
				if (pos > -1) {
					Unit unit = units[pos];
					unit.sokr = s.toString().trim();
					// An empty or all-space entry falls back to whatever unit.getSokr() returns
					// instead of leaving a blank abbreviation; typing "  " gives that fallback
					// value.
					if (unit.sokr.length() == 0) {
						unit.sokr = unit.getSokr();
					}
					sAdapter.notifyDataSetChanged();
				} else {
					// No unit matches currentPos, so the editor is reset and hidden.
					currentPos = -1;
					viewBlock.setVisibility(View.GONE);
				}
			}
		});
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
		sAdapter = new adapter_konverter_sokrash(this, null, new adapter_konverter_sokrash.OnSelectListener() {
			
			@Override
			public void onSelectItem(int id) {
				// The adapter reports a unit id, which is mapped to an index into the full units
				// array, not into the filtered array the adapter holds.
				int pos = Utils.getPosById(id, units);
				if (pos > -1) {
					currentPos = id;
					viewBlock.setVisibility(View.VISIBLE);
					viewName.setText(units[pos].name);
					// setText triggers afterTextChanged, so currentPos must already hold the new
					// id here; set in the other order, the previous unit would receive this unit's
					// text.
					viewEdit.setText(units[pos].sokr);
				} else {
					currentPos = -1;
					viewBlock.setVisibility(View.GONE);
				}
			}
		});
		viewList.setAdapter(sAdapter);
	}
	
	void initIntent(){
		Intent intent = getIntent();
		// A missing extra yields -1 and closes the screen, since there is no direction to edit.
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
				setArrayForAdapter(units);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Gives the adapter only units whose visible flag is true, in their original order, while
	 * units keeps every entry for id lookups and the save task. Example: five units with two
	 * hidden give none_visible = 2, and the other three are copied into a 3-slot array. With none
	 * hidden the original array is passed as is; with all hidden the adapter gets null.
	 */
	private void setArrayForAdapter(Unit[] array) {
		if (array != null) {
			int none_visible = 0;
			for (Unit u : array) {
				if (u.visible == false)
					none_visible++;
			}
			if (none_visible == 0) {
				sAdapter.createData(array);
			} else if (array.length == none_visible){
				sAdapter.createData(null);
			}else{
				Unit[] ar = new Unit[array.length - none_visible];
				int count = 0;
				for (Unit u : array) {
					if (u.visible) {
						ar[count++] = u;
					}
				}
				sAdapter.createData(ar);
			}
		} else {
			sAdapter.createData(null);
		}
	}
	
	/**
	 * false puts the screen in a busy state by hiding and disabling Save, locking the text field
	 * and showing the spinning refresh view; true reverses each step and stops the animation.
	 */
	public void viewsEnable(boolean enable){
		if(enable){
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
	
	public void onClick(View view){
		if(view.getId() == R.id.accept){
			TaskSave save = new TaskSave();
			save.execute();
		}
		if(view.getId() == R.id.back){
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
		protected Void doInBackground(Void... arg0) {
			// Only visible units are written, matching what the list offered for editing, and one
			// open/close pair wraps the whole loop.
			if (units != null) {
				DbSetting db = DbSetting.getInstance(ActivityKonverterSokrash.this);
				db.openDB("doInBackground");
				for (int i = 0; i < units.length; i++) {
					if(units[i].visible){
						db.setSokr(units[i].id, units[i].sokr);
					}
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
			// The result carries no extras; the caller only learns that a save finished.
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
