/*
 * Lets the user reorder the visible units of one conversion direction by drag and drop, then
 * stores the new order. The direction comes from the "napravlenie" extra, only visible units go to
 * the drag-and-drop adapter, and units keeps the full list. On accept, TaskSave uses each visible
 * unit's index in the adapter's current array as its sort value, writes a fixed 999 for hidden
 * units and finishes with RESULT_OK.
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
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.DragNDropListView;

public class ActivityKonverterSort extends Activity{
	_Main app;
	
	Ingrid ingrid;
	Unit[] units;
	
	Animation animationRotateCenter;

	DragNDropListView viewList;
	View viewRefresh;
	View viewSave;
	
	adapter_konverter_sort sAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		Utils.setThemes(this);
		setContentView(R.layout.activity_edit_sort);
		initViews();
		initAdapter();
		initIntent();
	}

	public void initVariable(){
		app = (_Main) getApplicationContext();
		animationRotateCenter = AnimationUtils.loadAnimation(this,
				R.anim.animate_update);
	}

	public void initViews() {
		viewList = (DragNDropListView) findViewById(R.id.listview);
		viewRefresh = findViewById(R.id.refresh);
		viewRefresh.setVisibility(View.GONE);

		viewSave = findViewById(R.id.accept);
	}

	public void initAdapter() {
		// The adapter starts empty; setArrayForAdapter fills it once the extra has been read, so
		// this must run before initIntent.
		sAdapter = new adapter_konverter_sort(this, null);
		viewList.setDragNDropAdapter(sAdapter);
	}
	
	void initIntent(){
		Intent intent = getIntent();
		// -1 means the extra is absent, so the screen closes.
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
	 * Removes hidden units before the adapter sees them. When every unit is hidden the adapter
	 * gets null, not an empty array, and units still holds every unit for the save step.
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
	
	public void onClick(View view){
		if(view.getId() == R.id.accept){
			TaskSave save = new TaskSave();
			save.execute();
		}
		if(view.getId() == R.id.back){
			finish();
		}
	}
	
	public void viewsEnable(boolean enable){
		if(enable){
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
		protected Void doInBackground(Void... arg0) {
			if (units != null) {
				DbSetting db = DbSetting.getInstance(ActivityKonverterSort.this);
				db.openDB("doInBackground");
				// The loop walks the full units array, not the adapter's, so hidden units get a
				// row written too.
				for (Unit u : units) {
					if (u.visible) {
						// sAdapter.array reflects the dragged order, so a unit's index there
						// becomes its new position. Dragging the third visible unit to the top
						// gives it 0 and moves the first two to 1 and 2. A visible unit not found
						// in that array is skipped.
						int pos = Utils.getPosById(u.id, sAdapter.array);
						if(pos > -1){
							db.setSort(ingrid.id, u.id, pos);
						}
					}else{
						// Every hidden unit gets the same value, 999.
						db.setSort(ingrid.id, u.id, 999);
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
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
