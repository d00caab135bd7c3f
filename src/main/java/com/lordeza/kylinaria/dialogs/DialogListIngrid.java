/*
 * Shows a searchable list of ingredients in a dialog with no title and passes the chosen
 * ingredient id to the listener given to init. onCreate loads the application object and the spin
 * animation. onCreateView then inflates the layout, wires the back button and search box, builds
 * the adapter and starts MyTask. MyTask reads all ingredients from DbConvert off the UI thread and
 * hands them to the adapter, while viewsEnable toggles a spinning refresh view around the load.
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
import com.lordeza.kylinaria.adapters.adapter_napravlenie;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.view.Finds;

public class DialogListIngrid extends DialogFragment implements View.OnClickListener
{
	View viewBack, viewRefresh;
	ListView viewList;
	Animation animationRotateCenter;

	_Main app;
	adapter_napravlenie sAdapter;

	adapter_napravlenie.OnSelectListener listener;
	
	public DialogListIngrid()
	{
		super();
	}
	
	/**
	 * Call this before the user picks an item, because the selection callback calls listener
	 * without checking it for null.
	 */
	public void init(adapter_napravlenie.OnSelectListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		System.out.println(DialogListIngrid.this.getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);
		initVariable();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		System.out.println(DialogListIngrid.this.getClass().getSimpleName() + " onCreateView");
		// The window feature is requested here, before the content view is returned, because
		// Android requires features to be set before the dialog's content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_select_ingrid, container, false);

		initViews(v);
		initSearch(v);
		initAdapter();
		// getData comes last because MyTask's callbacks use viewRefresh and sAdapter, which the
		// calls above set up.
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
				// Each text reported by Finds goes to the adapter's setSearch.
				sAdapter.setSearch(text);
			}
			
			@Override
			public void onShowFind() { }
		});
	}
	
	public void initAdapter()
	{
		DbSetting dbSetting = DbSetting.getInstance(getActivity());
		
		sAdapter = new adapter_napravlenie(getActivity(), null, 2, 1, dbSetting.showImg, new adapter_napravlenie.OnSelectListener() {
			@Override
			public void onSelectItem(int id)
			{
				// The dialog is dismissed before the id is passed on, so the listener runs after
				// the dialog has been told to close.
				dismiss();
				listener.onSelectItem(id);
			}
		}); 
		viewList.setAdapter(sAdapter);
	}
	
	/**
	 * false shows the refresh view spinning while a load runs; true hides it and stops the
	 * animation.
	 */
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
		MyTask mt = new MyTask();
		mt.execute();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back:dismiss();break;
		}
	}
	
	/**
	 * doInBackground runs on a worker thread, and onPreExecute and onPostExecute run on the UI
	 * thread, so only those two touch the views.
	 */
	class MyTask extends AsyncTask<Void, Void, Ingrid[]>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			viewsEnable(false);
		}

		@Override
		protected Ingrid[] doInBackground(Void... urls)
		{
			DbConvert dbConvert = DbConvert.getInstance(getActivity());
			return dbConvert.getListIngrids();
		}

		@Override
		protected void onPostExecute(Ingrid[] result)
		{
			super.onPostExecute(result);
			sAdapter.createData(result);
			viewsEnable(true);
		}
	}

}
