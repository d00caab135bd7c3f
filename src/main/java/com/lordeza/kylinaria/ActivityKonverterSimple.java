/*
 * Converts an amount of one ingredient between two chosen units, and lists recently used
 * ingredient and unit pairs under the converter. Picking an ingredient in a dialog, or tapping a
 * recent pair, runs selectIngrid. That method loads the ingredient's units from DbConvert, hands
 * them to Calculate and rebinds unit1 and unit2 to matching visible loaded units. Keyboard input
 * fires onCalc; the matching onEndCalc refreshes the header, stores the pair in DbSetting and
 * reloads the recent list through TaskLoadLast. onCreate must build the views before the keyboard,
 * calculator and adapter, because their setup uses those views.
 */
package com.lordeza.kylinaria;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.lordeza.kylinaria.othermodules.Utils;
import com.lordeza.kylinaria.view.Keyboard;

import ru.mail.android.mytarget.ads.MyTargetView;

public class ActivityKonverterSimple extends FragmentActivity {
	LinearLayout viewSimpleKonvert;
	LinearLayout viewUnit1;
	LinearLayout viewUnit2;

	View viewSelectIngrid;
	ImageView viewSelectIngridImg;
	TextView viewSelectIngridName;

	Button viewSelectUnit1;
	Button viewSelectUnit2;

	TextView viewAnswer1;
	TextView viewAnswer2;

	DrawerLayout viewDl;
	View viewRefresh;
	TextView viewInvis;
	ListView viewList;

	LinearLayout viewLayAd;
	MyTargetView viewAd;

	adapter_simple sAdapter;
	Calculate calculate;
	Keyboard keyboard;

	/**
	 * Both flags are read once from DbSetting in initVariable: showImg decides whether the
	 * ingredient icon is shown, and sokr is passed to getNameBySetting when unit buttons are
	 * labelled.
	 */
	boolean showImg;
	int sokr;

	/**
	 * The two units on screen; selectIngrid swaps them for objects from the freshly loaded unit
	 * list, or sets them to null when no visible match exists.
	 */
	Unit unit1;
	Unit unit2;

	_Main app;

	Animation animationRotateCenter;

	// ======================
	// Init

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initVariable();

		// The theme is applied before setContentView so that it affects the inflated layout.
		Utils.setThemes(this);
		setContentView(R.layout.activity_simple_mode);

		initViews();
		initKeyboard();
		initCalculate();
		initAdapter();

		// Fills the recent-pairs list in the background once all views and helpers exist.
		getLast();
	}

	@Override
	protected void onPause() {
		// Lifecycle calls are passed on to the ad view so it pauses, resumes and releases with the
		// activity.
		if (viewAd != null) viewAd.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (viewAd != null) viewAd.resume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (viewAd != null) viewAd.destroy();
		super.onDestroy();
	}

	public void initVariable() {
		app = (_Main) getApplicationContext();
		animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
		sokr = DbSetting.getInstance(this).sokrashen;
		showImg = DbSetting.getInstance(this).showImg;
	}

	public void initViews() {
		viewDl = (DrawerLayout) findViewById(R.id.drawer);
		viewDl.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		viewRefresh = findViewById(R.id.refresh);
		// The spinner and the hidden-unit counter start hidden; viewsEnable and setInvisInfo show
		// them when needed.
		viewRefresh.setVisibility(View.GONE);
		viewInvis = (TextView) findViewById(R.id.visible_count);
		viewInvis.setVisibility(View.GONE);

		// The converter is inflated on its own and later added as a non-selectable list header, so
		// it scrolls together with the recent pairs.
		viewSimpleKonvert = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_simple_mode, null, false);

		viewSelectIngrid = viewSimpleKonvert.findViewById(R.id.ingrid_select);
		viewSelectIngrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogListIngrid dlg1 = new DialogListIngrid();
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
		viewUnit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a unit row makes that unit the keyboard's edit target.
				keyboard.setUnit(unit1);
			}
		});
		viewAnswer1 = (TextView) viewSimpleKonvert.findViewById(R.id.unit1_answer);
		viewSelectUnit1 = (Button) viewSimpleKonvert.findViewById(R.id.unit1_select);
		viewSelectUnit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unit choice opens only after an ingredient is set; an id not found in
				// calculate.origData (position -1) leaves unit1 unchanged.
				if (calculate.ingrid != null) {
					final DialogListUnit dlg1 = new DialogListUnit();
					dlg1.init(calculate.ingrid.id, new adapter_unit.OnSelectListener() {
						@Override
						public void onSelectItem(int id) {
							if (calculate.origData != null) {
								int pos = Utils.getPosById(id, calculate.origData);
								if (pos > -1) {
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
		viewUnit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard.setUnit(unit2);
			}
		});
		viewAnswer2 = (TextView) viewSimpleKonvert.findViewById(R.id.unit2_answer);
		viewSelectUnit2 = (Button) viewSimpleKonvert.findViewById(R.id.unit2_select);
		viewSelectUnit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first unit button, but it writes unit2.
				if (calculate.ingrid != null) {
					final DialogListUnit dlg1 = new DialogListUnit();
					dlg1.init(calculate.ingrid.id, new adapter_unit.OnSelectListener() {
						@Override
						public void onSelectItem(int id) {
							if (calculate.origData != null) {
								int pos = Utils.getPosById(id, calculate.origData);
								if (pos > -1) {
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

		// At this point calculate, unit1 and unit2 are still null, so only the placeholder
		// branches run and the not-yet-created keyboard is never touched.
		notifyDataSetChanged();

		viewList = (ListView) findViewById(R.id.listview);
		// The header is added here, before initAdapter sets the adapter.
		viewList.addHeaderView(viewSimpleKonvert, null, false);

		viewLayAd = (LinearLayout) findViewById(R.id.ad);
		viewAd = new MyTargetView(this);
		viewAd.init(28122);
		LinearLayout.LayoutParams paramsAd = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewLayAd.addView(viewAd, paramsAd);
		viewAd.setListener(new MyTargetView.MyTargetViewListener() {
			@Override
			public void onLoad(MyTargetView myTargetView) {
				Log.d("MyTarget", "onLoad");
				// The ad is started only after it loads; a missing ad is just logged.
				myTargetView.start();
			}

			@Override
			public void onNoAd(String s, MyTargetView myTargetView) {
				Log.d("MyTarget", String.format("onNoAd: %s", s));
			}

			@Override
			public void onClick(MyTargetView myTargetView) {
				Log.d("MyTarget", "onClick");
			}
		});
		viewAd.load();
	}

	void initKeyboard() {
		keyboard = new Keyboard(this, null,  new Keyboard.OnKeyboardAction() {
			@Override
			public void onChangeItem(int id) {
				// Switches the edit target to the loaded unit with the given id; an unknown id is
				// ignored.
				int pos = Utils.getPosById(id, calculate.origData);
				if (pos > -1) {
					keyboard.setUnit(calculate.origData[pos]);
				}
			}

			@Override
			public void onChangeValue() {
				notifyDataSetChanged();
			}

			@Override
			public void onChangedItem(Unit unit) {

			}

			@Override
			public void onClear() {
				calculate.clearData();
			}

			@Override
			public void onCalc() {
				// Runs the conversion from the unit and value currently held by the keyboard.
				calculate.startCalc(keyboard.getUnitId(), keyboard.getUnitAnswer());
			}

			@Override
			public void onKeyboardShow(LinearLayout viewKeyb) {
				// The ad bar is hidden while the keyboard is up and shown again when it closes.
				viewLayAd.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardHide(LinearLayout viewKeyb) {
				viewLayAd.setVisibility(View.VISIBLE);
			}
		});
		keyboard.setViewList(null);
		keyboard.hideKeyboard(false);

		// Touches on either answer field go to the keyboard, which serves as the touch listener.
		viewAnswer1.setOnTouchListener(keyboard);
		viewAnswer2.setOnTouchListener(keyboard);
	}

	void initCalculate() {
		calculate = new Calculate(this, null, null, new Calculate.OnCalcAction() {
			@Override
			public void onStartCalc() {
				viewsEnable(false);
			}

			@Override
			public void onEndCalc(int id, Double answer) {
				// A result is used only if it matches the keyboard's current unit id and value.
				// Values match when they are the same reference, or both non-null with equal
				// doubles. For example, 2.5 in two separate Double objects matches, while a result
				// for an earlier 2.0 is dropped and the spinner stays up.
				if (keyboard.getUnitId() == id && (keyboard.getUnitAnswer() == answer
						|| keyboard.getUnitAnswer() != null && answer != null && keyboard.getUnitAnswer().doubleValue() == answer.doubleValue())) {
					viewsEnable(true);
					notifyDataSetChanged();

					// Every accepted result saves the ingredient and unit pair and reloads the
					// recent list.
					DbSetting.getInstance(ActivityKonverterSimple.this).addSimple(calculate.ingrid, unit1, unit2);
					getLast();
				}
			}

			@Override
			public void onClear() {
				notifyDataSetChanged();
			}
		});
	}

	public void initAdapter() {
		sAdapter = new adapter_simple(this, null, new adapter_simple.OnSelectListener() {
			@Override
			public void onSelectSimpleItem(SimpleLast item) {
				viewList.smoothScrollToPosition(0);
				// A unit object is replaced only when the id differs, so re-picking the same unit
				// keeps its answer; selectIngrid then swaps these for loaded units and carries the
				// answer over.
				if (unit1 == null || unit1.id != item.unit1.id) unit1 = new Unit(item.unit1.id);
				if (unit2 == null || unit2.id != item.unit2.id) unit2 = new Unit(item.unit2.id);

				selectIngrid(item.ingrid.id);
			}
		});
		viewList.setAdapter(sAdapter);
	}

	// ======================
	// UI

	public void notifyDataSetChanged() {
		// Without an ingredient, the header shows the placeholder text and both unit buttons are
		// disabled.
		if (calculate != null && calculate.ingrid != null) {
			if (showImg) {
				viewSelectIngridImg.setVisibility(View.VISIBLE);
				viewSelectIngridImg.setImageResource(calculate.ingrid.icon);
			}
			viewSelectIngridName.setText(calculate.ingrid.name);
			viewSelectUnit1.setEnabled(true);
			viewSelectUnit2.setEnabled(true);
		} else {
			viewSelectIngridImg.setVisibility(View.GONE);
			viewSelectIngridName.setText(R.string.select_ingrid);
			viewSelectUnit1.setEnabled(false);
			viewSelectUnit2.setEnabled(false);
		}

		if (unit1 != null) {
			// The answer field's id follows the unit id, or is -1 when no unit is chosen.
			viewAnswer1.setId(unit1.id);
			viewSelectUnit1.setText(unit1.getNameBySetting(sokr));
			// The field being edited shows the keyboard's text with cursor; the other shows the
			// unit's answerStr, or stays blank when that is null.
			if (keyboard.getUnitId() != -1 && keyboard.getUnitId() == unit1.id) {
				viewAnswer1.setText(keyboard.getTextCursor());
			} else if (unit1.answerStr == null) {
				viewAnswer1.setText("");
			} else {
				viewAnswer1.setText(unit1.answerStr);
			}
		} else {
			viewAnswer1.setId(-1);
			viewAnswer1.setText("");
			viewSelectUnit1.setText(R.string.select_unit);
		}

		if (unit2 != null) {
			viewAnswer2.setId(unit2.id);
			viewSelectUnit2.setText(unit2.getNameBySetting(sokr));
			if (keyboard.getUnitId() != -1 && keyboard.getUnitId() == unit2.id) {
				viewAnswer2.setText(keyboard.getTextCursor());
			} else if (unit2.answerStr == null) {
				viewAnswer2.setText("");
			} else {
				viewAnswer2.setText(unit2.answerStr);
			}
		} else {
			viewAnswer2.setId(-1);
			viewAnswer2.setText("");
			viewSelectUnit2.setText(R.string.select_unit);
		}
	}

	/**
	 * Zero hides the counter; for example, 3 hidden units show "(3)".
	 */
	public void setInvisInfo(int invis) {
		if (viewInvis != null) {
			if (invis == 0) {
				viewInvis.setVisibility(View.GONE);
			} else {
				viewInvis.setVisibility(View.VISIBLE);
				viewInvis.setText(String.format("(%d)", invis));
			}
		}
	}

	/**
	 * Only the refresh spinner and its rotation are toggled; no other views are enabled or
	 * disabled.
	 */
	void viewsEnable(boolean enable) {
		if (enable) {
			viewRefresh.setVisibility(View.GONE);
			viewRefresh.clearAnimation();
		} else {
			viewRefresh.setVisibility(View.VISIBLE);
			viewRefresh.setAnimation(animationRotateCenter);
		}
	}

	// ------------------------------
	// Work with data

	public void selectIngrid(int ingridId) {
		// Each step below relies on the ingredient lookup; an unknown id resets both units and the
		// calculator.
		DbConvert dbConvert = DbConvert.getInstance(this);
		final Ingrid ingrid = dbConvert.getIngrid(ingridId);
		if (ingrid != null) {
			// Records a view of the ingredient before its units are loaded.
			DbSetting.getInstance(this).addViewsIngrid(ingridId);
			final Unit[] units = dbConvert.getListUnit(ingridId);
			calculate.setData(ingrid, units);
			if (units != null) {
				// Counts hidden units for the counter before rebinding.
				int invis = 0;
				for (Unit unit : units) {
					if (!unit.visible) invis++;
				}
				setInvisInfo(invis);

				// Each previous unit is matched by id against visible loaded units and swapped for
				// the loaded object, keeping its answer. For example, if unit1 has id 5 and id 5
				// is visible, it is swapped; if unit2's id is hidden or absent, unit2 becomes
				// null.
				if (unit1 != null || unit2 != null) {
					boolean set1 = false;
					boolean set2 = false;
					for (Unit unit : units) {
						if (!unit.visible) continue;

						if (!set1 && unit1 != null && unit1.id == unit.id) {
							unit.answer = unit1.answer;
							unit1 = unit;
							set1 = true;
						}
						if (!set2 && unit2 != null && unit2.id == unit.id) {
							unit.answer = unit2.answer;
							unit2 = unit;
							set2 = true;
						}
						if (set1 && set2) break;
					}
					if (!set1) unit1 = null;
					if (!set2) unit2 = null;
				}
				// Picks the edit target in this order: the keyboard's current unit if still shown,
				// then the first unit with an answer, each followed by a recalculation. Otherwise
				// the keyboard clears on unit1, or on unit2 when unit1 is null.
				if (unit1 == null && unit2 == null) {
					keyboard.setUnit(null);
				} else if (keyboard.getUnitId() != -1 && unit1 != null && keyboard.getUnitId() == unit1.id) {
					keyboard.setUnit(unit1);
					keyboard.listener.onCalc();
				} else if (keyboard.getUnitId() != -1 && unit2 != null && keyboard.getUnitId() == unit2.id) {
					keyboard.setUnit(unit2);
					keyboard.listener.onCalc();
				} else if (unit1 != null && unit1.answer != null) {
					keyboard.setUnit(unit1);
					keyboard.listener.onCalc();
				} else if (unit2 != null && unit2.answer != null) {
					keyboard.setUnit(unit2);
					keyboard.listener.onCalc();
				} else {
					if (unit1 != null) {
						keyboard.setUnit(unit1);
						keyboard.listener.onClear();
					} else {
						keyboard.setUnit(unit2);
						keyboard.listener.onClear();
					}
				}

			} else {
				// With no unit list, nothing can be shown, so both units and the keyboard target
				// are cleared.
				unit1 = null;
				unit2 = null;
				keyboard.setUnit(null);
			}

		} else {
			unit1 = null;
			unit2 = null;
			calculate.setData(null, null);
			keyboard.setUnit(null);
		}
	}

	/**
	 * After a settings screen returns, the loaded units' settings are saved and any unit now
	 * hidden is dropped. The keyboard's own unit is then set again.
	 */
	public void updateUnitSetting() {
		if (calculate.ingrid != null && calculate.origData != null) {
			DbSetting.getInstance(this).updateSettings(calculate.ingrid.id, calculate.origData);
			if (unit1 != null && !unit1.visible) unit1 = null;
			if (unit2 != null && !unit2.visible) unit2 = null;

			keyboard.setUnit(keyboard.getUnit());
		}
	}


	// ======================
	// Task load

	public void getLast() {
		// A new task is made on each call because an AsyncTask instance can be executed only once.
		TaskLoadLast t = new TaskLoadLast();
		t.execute();
	}
	/**
	 * Shows the spinner, reads the recent pairs from DbSetting off the UI thread, then hides the
	 * spinner and hands the array to the adapter.
	 */
	public class TaskLoadLast extends AsyncTask<Void, Void, SimpleLast[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewsEnable(false);
		}

		@Override
		protected SimpleLast[] doInBackground(Void... params) {
			return DbSetting.getInstance(ActivityKonverterSimple.this).getListSimples();
		}

		@Override
		protected void onPostExecute(SimpleLast[] last) {
			super.onPostExecute(last);
			viewsEnable(true);
			sAdapter.createData(last);
		}

	}



	// ======================
	// Another

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A visibility change also reloads the recent pairs; a result from the sort screen is
			// not acted on here.
			if (requestCode == CONST.ACTIVITY_VISIBLY) {
				updateUnitSetting();
				getLast();
			}
			if (requestCode == CONST.ACTIVITY_SOKRASH) {
				updateUnitSetting();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the drawer first, then the keyboard if hideKeyboard reports it was hidden;
		// only otherwise does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewDl.isDrawerOpen(GravityCompat.START)) {
				viewDl.closeDrawer(GravityCompat.START);
				return false;
			}

			if (keyboard.hideKeyboard(true)) return false;

			super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void closeDrawer() {
		if (viewDl != null && viewDl.isDrawerOpen(GravityCompat.START)) {
			viewDl.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Dispatches by view id; the three settings screens open only with an ingredient selected, and
	 * receive its id under "napravlenie".
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.visible) {
			closeDrawer();
			if (calculate.ingrid != null) {
				Intent intent = new Intent(this, ActivityKonverterVisibl.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_VISIBLY);
			}
		} else if (v.getId() == R.id.sort) {
			closeDrawer();
			if (calculate.ingrid != null) {
				Intent intent = new Intent(this, ActivityKonverterSort.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_SORT);
			}
		} else if (v.getId() == R.id.sokrash) {
			closeDrawer();
			if (calculate.ingrid != null) {
				Intent intent = new Intent(this, ActivityKonverterSokrash.class);
				intent.putExtra("napravlenie", calculate.ingrid.id);
				startActivityForResult(intent, CONST.ACTIVITY_SOKRASH);
			}
		} else if (v.getId() == R.id.draweropen) {
			if (viewDl.isDrawerOpen(GravityCompat.START)) {
				viewDl.closeDrawer(GravityCompat.START);
			} else {
				viewDl.openDrawer(GravityCompat.START);
			}
		} else if (v.getId() == R.id.exit) {
			// Exit sends the task to the background, then ends the process.
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}

	}


}
