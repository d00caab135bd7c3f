/*
 * Shows a searchable list of measurement units for one ingredient and passes the chosen unit id to
 * the listener given to init. onCreate prepares the application object and the spin animation.
 * onCreateView inflates the layout, wires the back button and search box, builds the adapter and
 * starts TaskLoadUnits. The task reads the units for ingridId from DbConvert off the UI thread.
 * setArrayForAdapter then removes units marked invisible before the adapter receives them.
 */
package com.lordeza.kylinaria.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria._Main;
import com.lordeza.kylinaria.adapters.adapter_unit;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.view.Finds;

public class DialogListUnit extends DialogFragment implements View.OnClickListener
{
	View viewBack, viewRefresh;
	ListView viewList;
	Animation animationRotateCenter;

	int ingridId;
	_Main app;
	adapter_unit sAdapter;

	adapter_unit.OnSelectListener listener;
	
	public DialogListUnit()
	{
		super();
	}
	
	/**
	 * Call this before the dialog is shown: the background task reads ingridId, and the selection
	 * callback reads listener.
	 */
	public void init(int ingridId, adapter_unit.OnSelectListener listener)
	{
		this.ingridId = ingridId;
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		System.out.println(DialogListUnit.this.getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);
		initVariable();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		System.out.println(DialogListUnit.this.getClass().getSimpleName() + " onCreateView");
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_select_unit, container, false);

		initViews(v);
		initSearch(v);
		initAdapter();
		// This starts last, because TaskLoadUnits updates viewRefresh and sAdapter, which the
		// calls above create.
		getData();
		
		return v;
	}

	public void initVariable()
	{
		app = (_Main) getActivity().getApplicationContext();
		animationRotateCenter = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_update);
	}

	public void initViews(View v)
	{
		viewBack = v.findViewById(R.id.back);viewBack.setOnClickListener(this);
		viewRefresh = v.findViewById(R.id.refresh);viewRefresh.setVisibility(View.GONE);
		viewList = (ListView) v.findViewById(R.id.listview);
	}

	public void initSearch(View v)
	{
		new Finds(getActivity(), v, new Finds.InterfaceFind()
		{
			@Override
			public void onFind(String text)
			{
				sAdapter.setSearch(text);
			}
			
			@Override
			public void onShowFind() { }
		});
	}
	
	public void initAdapter()
	{
		sAdapter = new adapter_unit(getActivity(), null, new adapter_unit.OnSelectListener() {
			@Override
			public void onSelectItem(int id)
			{
				// The dialog is dismissed first, then the id is reported to the listener from
				// init.
				dismiss();
				listener.onSelectItem(id);
			}
		}); 
		viewList.setAdapter(sAdapter);
	}
	
	public void viewsEnable(boolean f)
	{
		if (f)
		{
			viewRefresh.setVisibility(View.GONE);
			viewRefresh.clearAnimation();
		}else{
			viewRefresh.setVisibility(View.VISIBLE);
			viewRefresh.setAnimation(animationRotateCenter);
		}
	}
	
	public void getData()
	{
		TaskLoadUnits mt = new TaskLoadUnits();
		mt.execute();
	}

	/**
	 * Hidden units are counted first so the simple cases avoid a copy: with none hidden the array
	 * is passed as is, and with all hidden null is passed. Otherwise the visible units are copied
	 * in order; with 5 units of which 2 are hidden, count is 2 and arrayFinal holds the 3 visible
	 * ones. An empty array has no hidden units and passes through unchanged, unlike null.
	 */
	private void setArrayForAdapter(Unit[] array)
	{
		if (array!=null)
		{
			int count = 0;
			for (Unit simpleUnit : array) if (!simpleUnit.visible) count++;
			
			if (count==0) {
				sAdapter.createData(array);
			}else if (array.length==count) {
				sAdapter.createData(null);
			}else{
				Unit[] arrayFinal = new Unit[array.length-count];
				// count is reused as the write index into arrayFinal.
				count = 0;
				for (Unit simpleUnit : array) {
					if (simpleUnit.visible) {
						arrayFinal[count] = simpleUnit;
						count++;
					}
				}
				sAdapter.createData(arrayFinal);
			}
		}else{
			sAdapter.createData(null);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back:dismiss();break;
		}
	}
	
	class TaskLoadUnits extends AsyncTask<Void, Void, Unit[]>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			viewsEnable(false);
		}

		@Override
		protected Unit[] doInBackground(Void... urls)
		{
			DbConvert dbConvert = DbConvert.getInstance(getActivity());
			return dbConvert.getListUnit(ingridId);
		}

		@Override
		protected void onPostExecute(Unit[] result)
		{
			super.onPostExecute(result);
			setArrayForAdapter(result);
			viewsEnable(true);
		}
	}

}
