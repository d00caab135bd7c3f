/*
 * Serves as the home screen: it hosts an ad view, offers buttons to the other screens and shows a
 * row of recently opened directions. On creation it reads the start-up choice from DbSetting and
 * may open the last direction, the favorites, the direction list or the simple converter on top of
 * itself. Each onResume either clears _Main.refreshApp and calls Utils.restart when that flag was
 * set, or rebuilds the recent row. The ad view is paused, resumed and destroyed along with the
 * activity.
 */
package com.lordeza.kylinaria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.dialogs.DialogSelectApp;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Utils;

import ru.mail.android.mytarget.ads.MyTargetView;

public class ActivityMain extends FragmentActivity{
	
	_Main app;
	MyTargetView viewAd;
	
	LinearLayout viewLinLast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		Utils.setThemes(this);
		setContentView(R.layout.activity_main);
		initViews();
		startScreen();
	}

	@Override
	protected void onPause() {
		if (viewAd != null) {
			viewAd.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (viewAd != null) {
			viewAd.destroy();
		}
		super.onDestroy();
	}
	
	public void initVariable(){
		app = (_Main) getApplicationContext();
	}
	
	public void initViews(){
		// Stays hidden until setLastElements adds at least one button.
		viewLinLast = (LinearLayout) findViewById(R.id.last);
		viewLinLast.setVisibility(View.GONE);
		
		LinearLayout viewLayAd = (LinearLayout) findViewById(R.id.ad);

		viewAd = new MyTargetView(this);
		viewAd.init(27208);
		LinearLayout.LayoutParams paramsAd = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		viewLayAd.addView(viewAd, paramsAd);
		
		// The ad starts only when loading succeeds, in onLoad; a no-ad result is just logged and
		// leaves the container empty.
		viewAd.setListener(new MyTargetView.MyTargetViewListener() {
			@Override
			public void onLoad(MyTargetView myTargetView) {
				Log.d("MyTarget", "onLoad");
				myTargetView.start();
			}

			@Override
			public void onNoAd(String reason, MyTargetView myTargetView) {
				Log.d("MyTarget", String.format("onNoAd: %s", reason));
			}

			@Override
			public void onClick(MyTargetView myTargetView) {
				Log.d("MyTarget", "onClick");
			}
		});
		viewAd.load();
	}
	
	public void startScreen(){
		DbSetting db = DbSetting.getInstance(this);
		// inOpen holds the chosen start screen; a value matching no case opens nothing and leaves
		// this screen in view.
		switch(db.inOpen){
		// 1 напрямок останній
		case CONST.APP_START_LAST:
			// Only the first non-null entry of the recent list is opened; a null or all-null list
			// opens nothing.
			Ingrid[] ing = db.getLastOpen();
			if(ing != null){
				for(Ingrid i : ing){
					if(i != null){
						Intent intent = new Intent(this, ActivityKonverter.class);
						intent.putExtra("napravlenie", i.id);
						startActivity(intent);
						break;
					}
				}
			}
			break;
			// 2 відкрити обрані
			case CONST.APP_START_FAVS:
				// список обраних
				startActivity(new Intent(this, ActivityFavorite.class));
			break;
			// 3 відкрити список напрямків
			case CONST.APP_START_LIST:
				// список напрямків
				startActivity(new Intent(this, ActivityNapravlenie.class));
			break;
			// 4 відкрити простий конвертер
			case CONST.APP_START_SIMPLE:
				startActivity(new Intent(this, ActivityKonverterSimple.class));
			break;
		}
	
	}
	
	@Override
	protected void onResume() {
		if (viewAd != null) {
			viewAd.resume();
		}
		super.onResume();
		if(app.refreshApp){
			// The flag is cleared before the restart so the next onResume does not restart again.
			app.refreshApp = false;
			Utils.restart(this);
		}else{
			setLastElements();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_app:
			DialogSelectApp dlg1 = new DialogSelectApp();
			dlg1.show(getSupportFragmentManager(), "dlg1");
			break;
		case R.id.setting:
			startActivity(new Intent(this, ActivitySetting.class));
			break;
		case R.id.napravlenie:
			startActivity(new Intent(this, ActivityNapravlenie.class));
			break;
		case R.id.simple:
			startActivity(new Intent(this, ActivityKonverterSimple.class));
			break;
		case R.id.favorite:
			startActivity(new Intent(this, ActivityFavorite.class));
			break;
		}
	}	
	
	/**
	 * Rebuilds the recent-directions row from scratch on each call, adding as many buttons as fit
	 * the screen width, and hides the row when nothing was added.
	 */
	public void setLastElements(){
		DbSetting db = DbSetting.getInstance(this);
		boolean showImg = db.showImg;
		viewLinLast.removeAllViews();
		viewLinLast.setVisibility(View.VISIBLE);
		Ingrid[] ingrids = db.getLastOpen();
		if (ingrids != null) {
			// This TextView is styled like the buttons and used only for its paint, to measure
			// label widths.
			TextView tx = new TextView(this, null, R.attr.k_btn_text);
			TextPaint textPaint = tx.getPaint();

			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			int sizeImg = getResources().getDimensionPixelSize(
					R.dimen.k_size_btn_icon);
			int padding2 = Utils.DPtoPX(this, 10) * 2;
			
			int widthLineSumm = 0;
			
			for (Ingrid ingrid : ingrids) {
				if (ingrid != null) {
					String name = Utils.getBigSubString(ingrid.name);
					float sizeText = textPaint.measureText(name);
					// Width is the text width plus padding2 (twice Utils.DPtoPX(this, 10)), plus
					// sizeImg when icons are shown; with padding2 at 60 px, a 120 px label needs
					// 180 px before the icon.
					int widthLine = (int) (padding2 + sizeText);
					if (showImg) {
						widthLine = widthLine + sizeImg;
					}
					// Stops at the first button that does not fit in the width left over; the
					// first button is always added, even if wider than the screen, because
					// widthLineSumm is still 0. On a 1080 px screen, buttons of 400 and 500 px fit
					// (900 used), and a next one of 200 px is dropped together with every later
					// one.
					if ((outMetrics.widthPixels - widthLineSumm < widthLine)
							&& widthLineSumm > 0) {
						break;
					} else {
						widthLineSumm = widthLineSumm + widthLine;
						LinearLayout la = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.inflate_main_lastopen,
										viewLinLast, false);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								widthLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						ImageView img = (ImageView) la.findViewById(R.id.img);
						TextView text = (TextView) la.findViewById(R.id.name);
						// The view id carries the direction id, and the click listener reads it
						// back with v.getId().
						la.setId(ingrid.id);
						if (showImg) {
							img.setVisibility(View.VISIBLE);
							img.setImageResource(ingrid.icon);
						} else {
							img.setVisibility(View.GONE);
						}
						text.setText(ingrid.name);
						la.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ActivityMain.this,
										ActivityKonverter.class);
								intent.putExtra("napravlenie", v.getId());
								startActivity(intent);
							}
						});
						viewLinLast.addView(la, lp);
					}
				}
			}
		}

		// This covers both a null recent list and one whose entries were all null.
		if (viewLinLast.getChildCount() == 0) {
			viewLinLast.setVisibility(View.GONE);
		}
	}

}
