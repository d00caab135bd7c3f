/*
 * Runs a two-unit converter for one chosen ingredient, placed as a header above a list of recently
 * used conversions. Choosing an ingredient, from a dialog or from the recent list, goes through
 * selectIngrid: it loads the ingredient and its units from DbConvert, hands them to calculate, and
 * rebinds unit1 and unit2 to matching visible units. Keyboard input starts calculate.startCalc.
 * When a result arrives while the keyboard still holds the same unit and value, the header is
 * redrawn, the triple is saved in DbSetting and TaskLoadLast reloads the list. calculate,
 * keyboard, unit1 and unit2 are shared by every callback, so onCreate builds them before any user
 * action can reach them.
 */
package com.lordeza.kylinaria;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.kylinaria.adapters.adapter_napravlenie;
import com.lordeza.kylinaria.adapters.adapter_simple;
import com.lordeza.kylinaria.adapters.adapter_unit;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.dialogs.DialogListIngrid;
import com.lordeza.kylinaria.dialogs.DialogListUnit;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.SimpleLast;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Calculate;
import com.lordeza.kylinaria.view.Keyboard;
import com.lordeza.kylinaria.othermodules.Utils;

public class KonverterSimpleActivity extends FragmentActivity{
	adapter_simple sAdapter;
    DrawerLayout viewDl;
    View viewRefresh;
    TextView viewInvis;
    Animation animationRotateCenter;
    ListView viewList;
	/**
	 * Abbreviation setting, read once in initVariable and passed to getNameBySetting for each unit
	 * button label.
	 */
	int sokr;
    _Main app;
	
	LinearLayout viewSimpleKonvert, viewUnit1, viewUnit2;
	View viewSelectIngrid;
	TextView viewSelectIngridName;
	TextView viewAnswer1, viewAnswer2;
	ImageView viewSelectIngridImg;
	Button viewSelectUnit1, viewSelectUnit2;
	
	Keyboard keyboard;
	Calculate calculate;
	/**
	 * The two units shown in the header; selectIngrid replaces them with the matching objects from
	 * the loaded unit array, or with null when the new ingredient has no visible unit with that
	 * id.
	 */
	Unit unit1, unit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariable();
        Utils.setThemes(this);

        setContentView(R.layout.activity_simple_mode);
        // initViews must follow setContentView because it looks up the drawer, refresh view and
        // list in that layout.
        initViews();

        // The keyboard needs viewAnswer1 and viewAnswer2 from initViews, and initAdapter needs
        // viewList; getLast comes last because its task fills sAdapter.
        initKeyboard();
        initCalculate();
        initAdapter();
        
        getLast();
    }
    
    public void initVariable(){
        app = (_Main) getApplicationContext();

        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
        sokr = DbSetting.getInstance(this).sokrashen;        
    }

    
    public void initViews(){

        viewDl = (DrawerLayout) findViewById(R.id.drawer);
        viewDl.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        //анимированное View
        viewRefresh = findViewById(R.id.refresh);
        viewRefresh.setVisibility(View.GONE);

        //View информации о скрытых величинах
        viewInvis = (TextView) findViewById(R.id.visible_count);
        viewInvis.setVisibility(View.GONE);
        
        //Показать простой конвертер
		viewSimpleKonvert = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_simple_mode, null, false);

		//поиск выбрать ингридиент
		viewSelectIngrid = viewSimpleKonvert.findViewById(R.id.ingrid_select);
		// The ingredient dialog returns only an id, which selectIngrid resolves against the
		// database.
		viewSelectIngrid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogListIngrid dlg1 = new DialogListIngrid();
		   		dlg1.init(new adapter_napravlenie.OnSelectListener() {
					@Override
					public void onSelectItem(int id) {
						selectIngrid(id);
					}
				});
		   		dlg1.show(getSupportFragmentManager(), "dlg1");
			}
		});
		viewSelectIngridImg = (ImageView) viewSimpleKonvert.findViewById(R.id.ingrid_img);
		viewSelectIngridName = (TextView) viewSimpleKonvert.findViewById(R.id.ingrid_name);

		viewUnit1 = (LinearLayout) viewSimpleKonvert.findViewById(R.id.unit1);
		// Tapping the row points the keyboard at unit1, which may be null before a unit is chosen.
		viewUnit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard.setUnit(unit1);
			}
		});
		viewAnswer1 = (TextView) viewSimpleKonvert.findViewById(R.id.unit1_answer);
		viewSelectUnit1 = (Button) viewSimpleKonvert.findViewById(R.id.unit1_select);
		viewSelectUnit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unit lists depend on the ingredient, so the button does nothing until one is
				// chosen; notifyDataSetChanged also disables it in that case.
				if (calculate.ingrid != null){
					DialogListUnit dlg1 = new DialogListUnit();
			   		dlg1.init(calculate.ingrid.id, new adapter_unit.OnSelectListener() {
						@Override
						public void onSelectItem(int id) {
							if (calculate.origData != null){
								// getPosById returns the index of the unit with this id in
								// origData, or -1 when none matches, in which case unit1 stays as
								// it was.
								int pos = Utils.getPosById(id, calculate.origData);
								if (pos > -1){
							        unit1 = calculate.origData[pos];
							        keyboard.setUnit(unit1);
								}
							}
						}
					});
			   		dlg1.show(getSupportFragmentManager(), "dlg1");
				}
			}
		});
		viewUnit2 = (LinearLayout) viewSimpleKonvert.findViewById(R.id.unit2);
		viewUnit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard.setUnit(unit2);
			}
		});
		viewAnswer2 = (TextView) viewSimpleKonvert.findViewById(R.id.unit2_answer);
		viewSelectUnit2 = (Button) viewSimpleKonvert.findViewById(R.id.unit2_select);
		viewSelectUnit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (calculate.ingrid != null){
					DialogListUnit dlg1 = new DialogListUnit();
			   		dlg1.init(calculate.ingrid.id, new adapter_unit.OnSelectListener() {
						@Override
						public void onSelectItem(int id) {
							if (calculate.origData != null){
								int pos = Utils.getPosById(id, calculate.origData);
								if (pos > -1){
									unit2 = calculate.origData[pos];
									keyboard.setUnit(unit2);
								}
							}
						}
					});
			   		dlg1.show(getSupportFragmentManager(), "dlg1");
				}
			}
		});

		// Safe to call here because calculate is still null and unit1 and unit2 are null, so
		// neither keyboard branch runs.
		notifyDataSetChanged();
    	
        //последнии просмотренные
    	viewList = (ListView) findViewById(R.id.listview);
		// The header is not selectable and takes list position 0, which is why choosing a recent
		// item scrolls to 0 to bring the converter into view.
		viewList.addHeaderView(viewSimpleKonvert, null, false);

    }
    
	void initKeyboard(){
		keyboard = new Keyboard(this, null, new Keyboard.OnKeyboardAction() {
			@Override
			public void onClear() {
				// A clear on the keyboard empties the calculated answers; calculate then reports
				// back through its own onClear.
				calculate.clearData();
			}
			@Override
			public void onChangeValue() {
				notifyDataSetChanged();
			}
			@Override
			public void onCalc() {
				// The unit being edited and the value typed so far are handed to calculate
				// together.
				calculate.startCalc(keyboard.getUnitId(), keyboard.getUnitAnswer());
			}
			@Override
			public void onChangedItem(Unit unit) {}
			@Override
			public void onChangeItem(int id) {
				// Switches the keyboard to another unit of the current ingredient by id, ignoring
				// ids not in origData.
				int pos = Utils.getPosById(id, calculate.origData);
				if (pos > -1){
			        keyboard.setUnit(calculate.origData[pos]);
				}
			}
			@Override
			public void onKeyboardShow(LinearLayout viewKeyb) {}
			@Override
			public void onKeyboardHide(LinearLayout viewKeyb) {}
		});
		keyboard.setViewList(null);
		keyboard.hideKeyboard(false);

		// Both answer fields forward touches to the keyboard; notifyDataSetChanged gives each
		// field the id of its bound unit, or -1 when empty.
		viewAnswer1.setOnTouchListener(keyboard);
		viewAnswer2.setOnTouchListener(keyboard);
	}

	void initCalculate(){
		calculate = new Calculate(this, null, null, new Calculate.OnCalcAction() {

			@Override
			public void onStartCalc() {
				viewsEnable(false);
			}

			@Override
			public void onEndCalc(int id, Double answer) {
				// A result is applied only if it still belongs to the keyboard's current unit and
				// value. If the user typed 2 and then 25, a result for 2 finishing late leaves the
				// spinner running and is not saved.
				if (keyboard.getUnitId() == id && keyboard.getUnitAnswer() == answer){
					viewsEnable(true);
					notifyDataSetChanged();
					
					// Stores this ingredient with both units as a recent conversion, then reloads
					// the list so it appears there.
					DbSetting.getInstance(KonverterSimpleActivity.this).addSimple(calculate.ingrid, unit1, unit2);
					getLast();
				}
			}

			@Override
			public void onClear() {
				notifyDataSetChanged();
			}
		});
	}
	
    public void initAdapter(){
        sAdapter = new adapter_simple(this, null, new adapter_simple.OnSelectListener() {
			@Override
			public void onSelectSimpleItem(SimpleLast item) {

				viewList.smoothScrollToPosition(0);
				
				// When the recent item uses the same unit id, the current object is kept so its
				// answer survives; otherwise a Unit holding only the id is made, and selectIngrid
				// swaps it for the full unit of that ingredient.
				if (unit1 == null || unit1.id != item.unit1.id){
					unit1 = new Unit(item.unit1.id);
				}
				if (unit2 == null || unit2.id != item.unit2.id){
					unit2 = new Unit(item.unit2.id);
				}
				
				// если это та же еденица, то в ней необходимо сохранить ответ
				selectIngrid(item.ingrid.id);
			}
		});
        viewList.setAdapter(sAdapter);
    }

    /**
     * Rebuilds the whole header from calculate, unit1, unit2 and the keyboard state; it reads no
     * other data.
     */
    public void notifyDataSetChanged() {
        if (calculate != null && calculate.ingrid != null){
        	viewSelectIngridImg.setVisibility(View.VISIBLE);
        	viewSelectIngridImg.setImageResource(calculate.ingrid.icon);
        	viewSelectIngridName.setText(calculate.ingrid.name);
        	viewSelectUnit1.setEnabled(true);
        	viewSelectUnit2.setEnabled(true);
        }else{
        	viewSelectIngridImg.setVisibility(View.GONE);
        	viewSelectIngridName.setText(R.string.select_ingrid);
        	viewSelectUnit1.setEnabled(false);
        	viewSelectUnit2.setEnabled(false);
        }
        
        if (unit1 != null){
	        viewAnswer1.setId(unit1.id);
	        viewSelectUnit1.setText(unit1.getNameBySetting(sokr));
	        // The unit under the keyboard shows the text being typed with its cursor, and the
	        // other unit shows its stored answerStr, or empty when none.
	        if (keyboard.getUnitId() != -1 && keyboard.getUnitId() == unit1.id)
	        	viewAnswer1.setText(keyboard.getTextCursor());
	        else{
	        	if (unit1.answerStr == null)
	        		viewAnswer1.setText("");
	        	else
	        		viewAnswer1.setText(unit1.answerStr);
	        }
        }else{
	        viewAnswer1.setId(-1);
	        viewAnswer1.setText("");
	        viewSelectUnit1.setText(R.string.select_unit);
        }
        if (unit2 != null){
	        viewAnswer2.setId(unit2.id);
	        viewSelectUnit2.setText(unit2.getNameBySetting(sokr));
	        if (keyboard.getUnitId() != -1 && keyboard.getUnitId() == unit2.id)
	        	viewAnswer2.setText(keyboard.getTextCursor());
	        else{
	        	if (unit2.answerStr == null)
	        		viewAnswer2.setText("");
	        	else
	        		viewAnswer2.setText(unit2.answerStr);
	        }
        }else{
	        viewAnswer2.setId(-1);
	        viewAnswer2.setText("");
	        viewSelectUnit2.setText(R.string.select_unit);
        }
    }

    
    /**
     * A nonzero count of hidden units is shown in parentheses, for example 3 becomes "(3)"; zero
     * hides the label.
     */
    public void setInvisInfo(int invis){
    	if (viewInvis != null){
	        if (invis == 0){
	            viewInvis.setVisibility(View.GONE);
	        }else{
	            viewInvis.setVisibility(View.VISIBLE);
	            viewInvis.setText(String.format("(%d)", invis));
	        }
    	}
    }
    
    
	/**
	 * Only shows or hides the rotating refresh view; no other view is disabled.
	 */
	void viewsEnable(boolean enable){
    	if (enable){
    		viewRefresh.setVisibility(View.GONE);
    		viewRefresh.clearAnimation();
    	}else{
    		viewRefresh.setVisibility(View.VISIBLE);
    		viewRefresh.setAnimation(animationRotateCenter);
    	}
	}
	
	/**
	 * An unknown id clears both units, the calculator data and the keyboard. For a known
	 * ingredient it carries over matching units and their answers and picks which unit to compute
	 * from.
	 */
	public void selectIngrid(int ingridId){
        DbConvert dbConvert = DbConvert.getInstance(this);
		Ingrid ingrid = dbConvert.getIngrid(ingridId);
		if (ingrid != null){
			
			// Records that this ingredient was viewed.
			DbSetting.getInstance(this).addViewsIngrid(ingridId);
	        
	        Unit[] units = dbConvert.getListUnit(ingridId);
	        // Set before the units are rebound, so origData already holds the new units when the
	        // keyboard or the dialogs look up ids.
	        calculate.setData(ingrid, units);

	        if (units != null){

		        //узнаем кол-во скрытых едениц
				int invis = 0;
				for(Unit unit : units){
					if (!unit.visible)
						invis++;
				}
				setInvisInfo(invis);
	        	
				// Old answers move to the new unit objects, matching by id among visible units
				// only. Example: unit1 id 5 with answer 200 and a visible id 5 in the new list
				// gives unit1 that new object with answer 200; if unit2's id is hidden or absent,
				// unit2 becomes null.
				if (unit1 != null || unit2 != null){
					boolean set1 = false, set2 = false;
					for(Unit unit : units){
						if (!unit.visible)
							continue;
						
						//переносим ответ из прошлого на новый
						if (!set1 && unit1 != null && unit1.id == unit.id){
							unit.answer = unit1.answer;
							unit1 = unit;
							set1 = true;
						}
						if (!set2 && unit2 != null && unit2.id == unit.id){
							unit.answer = unit2.answer;
							unit2 = unit;
							set2 = true;
						}
						// Stops scanning once both units have found their match.
						if (set1 && set2)
							break;
					}
					if (!set1)
						unit1 = null;
					if (!set2)
						unit2 = null;
				}
				
				//если в прошлом ещё не заполнено - заполняем и выделяем первый
				if (unit1 == null && unit2 == null){
			        keyboard.setUnit(null);
				}else{
					// Priority order: the unit the keyboard already edits, then unit1 with an
					// answer, then unit2 with an answer; otherwise the data is cleared and the
					// keyboard moves to unit1, or to unit2 when unit1 is null.
					if (keyboard.getUnitId() != -1 && unit1 != null && keyboard.getUnitId() == unit1.id){
						keyboard.setUnit(unit1);
				        calculate.startCalc(unit1.id, unit1.answer);
					}else
					if (keyboard.getUnitId() != -1 && unit2 != null && keyboard.getUnitId() == unit2.id){
						keyboard.setUnit(unit2);
				        calculate.startCalc(unit2.id, unit2.answer);
					}else
					if (unit1 != null && unit1.answer != null){
						keyboard.setUnit(unit1);
				        calculate.startCalc(unit1.id, unit1.answer);
					}else
					if (unit2 != null && unit2.answer != null){
						keyboard.setUnit(unit2);
				        calculate.startCalc(unit2.id, unit2.answer);						
				    }else
				    if (unit1 != null){
				        calculate.clearData();
				        keyboard.setUnit(unit1);
					}else{
				    	calculate.clearData();
						keyboard.setUnit(unit2);
					}
				}
	        	
	        }else{
				unit1 = null;
				unit2 = null;
	       		keyboard.setUnit(null);
	        }
		}else{
			unit1 = null;
			unit2 = null;
			calculate.setData(null, null);
	        keyboard.setUnit(null);
		}
	}

	
	public void updateUnitSetting(){
		// Runs after a settings screen returns; it saves calculate.origData through DbSetting,
		// drops any bound unit that is no longer visible, and resets the keyboard to its own unit
		// so it picks up the change.
		if (calculate.ingrid != null && calculate.origData != null){
			
			DbSetting.getInstance(this).updateSettings(calculate.ingrid.id, calculate.origData);
			
			if (unit1 != null && !unit1.visible)
				unit1 = null;
			if (unit2 != null && !unit2.visible)
				unit2 = null;
			
			keyboard.setUnit(keyboard.getUnit());
		}
	}

	
    public void getLast(){
        TaskLoadLast t = new TaskLoadLast();
        t.execute();
    }
	
    /**
     * The recent list is read from DbSetting on a background thread, and the adapter is filled on
     * the UI thread. The refresh view spins during the load.
     */
    public class TaskLoadLast extends AsyncTask<Void, Void, SimpleLast[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
		    viewsEnable(false);
        }

        @Override
        protected SimpleLast[] doInBackground(Void... params) {
            return DbSetting.getInstance(KonverterSimpleActivity.this).getListSimples();
        }

        @Override
        protected void onPostExecute(SimpleLast[] last) {
            super.onPostExecute(last);
            viewsEnable(true);
			sAdapter.createData(last);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A visibility change also reloads the recent list,
		// and an abbreviation change only reapplies the unit settings.
		if (resultCode == RESULT_OK){
			if (requestCode == CONST.ACTIVITY_VISIBLY){
				updateUnitSetting();
				getLast();
			}
			if (requestCode == CONST.ACTIVITY_SOKRASH)
				updateUnitSetting();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer, then hides a shown keyboard, consuming the key in both
        // cases; only otherwise does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (viewDl.isDrawerOpen(Gravity.START)){
            	viewDl.closeDrawer(Gravity.START);
            	return false;
            }
            if (keyboard.hideKeyboard(true))
            	return false;
            else
        	super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    } 

    public void closeDrawer(){
        if (viewDl != null && viewDl.isDrawerOpen(Gravity.START))
        	viewDl.closeDrawer(Gravity.START);
    }
    
    /**
     * Dispatches on the clicked view's id. Each settings screen opens only when an ingredient is
     * chosen, receives its id under "napravlenie", and uses a request code that onActivityResult
     * checks.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.visible) {
        	closeDrawer();

        	if (calculate.ingrid != null){
	        	Intent intent = new Intent(this, KonverterVisiblActivity.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_VISIBLY);
        	}
        }else
        if (v.getId() == R.id.sort) {
        	closeDrawer();
        	
        	if (calculate.ingrid != null){
	        	Intent intent = new Intent(this, KonverterSortActivity.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_SORT);
        	}
        }else
        if (v.getId() == R.id.sokrash) {
        	closeDrawer();

        	if (calculate.ingrid != null){
	        	Intent intent = new Intent(this, KonverterSokrashActivity.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_SOKRASH);
        	}
        }else
        if (v.getId() == R.id.draweropen) {
            if (!viewDl.isDrawerOpen(Gravity.START))
				viewDl.openDrawer(Gravity.START);            	
            else
            	viewDl.closeDrawer(Gravity.START);
        }else
        if (v.getId() == R.id.exit) {
            // Sends the task to the background, then ends the process and the VM.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
