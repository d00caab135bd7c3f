/*
 * Home screen: on creation it may jump straight to another screen chosen by the stored start
 * setting, and on each resume it either restarts the app when _Main's refreshApp flag is set or
 * rebuilds a row of buttons for recently opened Ingrid entries. The row holds only as many buttons
 * as fit the screen width, each opening KonverterActivity with its id in the "napravlenie" extra.
 * The fixed buttons route by view id to settings, the list, the simple converter, favorites, or
 * exit.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Utils;

public class MainActivity extends Activity {

	_Main app;
	
	LinearLayout viewLinLast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//инициализация переменных
		initVariable();
		
		//устанавливаем тему для приложения
		Utils.setThemes(this);
		
		setContentView(R.layout.activity_main);
		
		//инициализация вью элементов
		initViews();
		

		
		// запуск стартового экрана
		startScreen();
		
	}
	
	
	
	
	// инициализация переменных //
	public void initVariable(){
		app = (_Main)getApplicationContext();
	}
	
	
	
	
	// инициализация вью элементов //
	public void initViews(){
		viewLinLast = (LinearLayout)findViewById(R.id.last);
		// Hidden until setLastElements fills it in onResume.
		viewLinLast.setVisibility(View.GONE);
	}
	
	
	
	
	
	
	// запуск стартового экрана //
	public void startScreen(){
		DbSetting db = DbSetting.getInstance(this);
		Ingrid[] li;
		// db.inOpen picks the screen to open; a value with no case keeps the user here.
		switch (db.inOpen) {
		case CONST.APP_START_LAST:
			li = db.getLastOpen();
			if(li != null){
				// Only the first non-null entry is opened: the inner break leaves the loop, the
				// outer one the switch.
				for (Ingrid i : li) {
					if(i != null){
						Intent intent = new Intent(this, KonverterActivity.class);
						intent.putExtra("napravlenie", i.id);
						startActivity(intent);
						break;
					}
				}
			}
			break;
		case CONST.APP_START_FAVS:
			startActivity(new Intent(this, FavoriteActivity.class));
			break;
		case CONST.APP_START_LIST:
			startActivity(new Intent(this, NapravlenieActivity.class));
			break;
		case CONST.APP_START_SIMPLE:
			startActivity(new Intent(this, KonverterSimpleActivity.class));
			break;

		default:
			break;
		}
	}
	
	
	
	
	
	
	
	
	// onResume //
	@Override
	protected void onResume() {
		super.onResume();
		
		//Обнавление приложения
		if(app.refreshApp){
			// The flag is cleared before restarting, so the next onResume builds the buttons
			// instead of restarting again.
			app.refreshApp = false;
			Utils.restart(this);
		}else{
			setLastElements();
		}
		
	}
	
	
	
	
	
	
	
	// обработчик нажатий //
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;

		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
			
		case R.id.napravlenie:
			startActivity(new Intent(this, NapravlenieActivity.class));
			break;
			
		case R.id.simple:
			startActivity(new Intent(this, KonverterSimpleActivity.class));
			break;
			
		case R.id.favorite:
			startActivity(new Intent(this, FavoriteActivity.class));
			break;
		}
	}
	
	
	
	
	// кнопки последних открытых веществ, сколько помещается по ширине экрана //
	public void setLastElements(){
		DbSetting db = DbSetting.getInstance(this);
		// Old buttons are removed first, since this runs on every resume.
		viewLinLast.removeAllViews();
		viewLinLast.setVisibility(View.VISIBLE);
		Ingrid[] ings = db.getLastOpen();
		if(ings != null){
			
			// This TextView is never shown; it only supplies the paint, styled by k_btn_text, that
			// measures button labels.
			TextView textview = new TextView(this, null, R.attr.k_btn_text);
			TextPaint paint = textview.getPaint();
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int widthIco = getResources().getDimensionPixelSize(R.dimen.k_size_btn_icon);
			
			// 10 dp of padding on each side, converted to pixels.
			int padding = Utils.DPtoPX(this, 10) * 2;
			
			int width = 0;
			for (Ingrid ingird : ings) {
				if(ingird != null){
					
					String n = Utils.getBigSubString(ingird.name);
	        		float widthText = paint.measureText(n);

					// A button's width is its label width plus both paddings plus the icon width.
					final int widthElement = (int) (widthText + padding + widthIco);
	        		
	        		// Stops when the next button would not fit in the width left; width > 0 means
	        		// the first button is always added. Example: on a 1080 px screen with 300 px
	        		// buttons the sum runs 300, 600, 900, and the fourth stops since 1080 - 900 =
	        		// 180 < 300.
	        		if(metrics.widthPixels - width < widthElement && width > 0) break;
	        		
	        		width += widthElement;
	        		
	        		LinearLayout viewElement = (LinearLayout)getLayoutInflater().inflate(R.layout.inflate_main_lastopen, viewLinLast, false);
	        		// The measured width is fixed per button, with weight 1 sharing any leftover
	        		// row space.
	        		LinearLayout.LayoutParams paramsElement = new LinearLayout.LayoutParams(widthElement, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	        		
	        		ImageView viewImage = (ImageView) viewElement.findViewById(R.id.img);
            		TextView viewName = (TextView) viewElement.findViewById(R.id.name);
            		
            		// Storing the Ingrid id as the view id lets the click handler read it back
            		// with v.getId().
            		viewElement.setId(ingird.id);
            		viewImage.setImageResource(ingird.icon);
            		viewName.setText(ingird.name);
            		viewElement.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MainActivity.this, KonverterActivity.class);
							i.putExtra("napravlenie", v.getId());
							startActivity(i);
							
						}
					});
            		
            		
            		viewLinLast.addView(viewElement, paramsElement);
				}
			}
			
		}
		
		// If no button was added, because the list was null or all entries were null, the row is
		// hidden again.
		if(viewLinLast.getChildCount()  == 0){
			viewLinLast.setVisibility(View.GONE);
		}
		
	}
	
	

}
