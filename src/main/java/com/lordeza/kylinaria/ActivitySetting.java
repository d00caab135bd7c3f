/*
 * Builds a settings screen from nine SettingItem entries, each with a tag, a label, display
 * variants and the values stored for them, all filled from DbSetting. initSettingMenu inflates one
 * row per item and hides rows that another item's current answer names in its hide map. Tapping a
 * row opens Dialog1 with one radio button per variant; the chosen index comes back through
 * InterfaceAT and its value is saved under the item's tag. After saving, an item flagged restart
 * restarts the app, an item with hide rules rebuilds the whole menu, and any other item only
 * updates its own row text.
 */
package com.lordeza.kylinaria;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.SettingItem;
import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Utils;

public class ActivitySetting extends FragmentActivity {

    _Main app;
    LinearLayout viewMain;
    /**
     * Sized for exactly the nine items initSettingData creates; isVisible and getItemById read
     * every slot, so each one must be filled.
     */
    SettingItem[] sItems = new SettingItem[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        // Only reads DbSetting and string resources, so it can run before the theme and layout are
        // set.
        initSettingData();
        Utils.setThemes(this);
        setContentView(R.layout.activity_setting);
        initViews();
        // Needs viewMain, so it must come after initViews.
        initSettingMenu();
    }

    public void initVariable() {
        app = (_Main) getApplicationContext();
    }

    public void initViews() {
        viewMain = (LinearLayout) findViewById(R.id.mainlay);
    }

    public void initSettingData() {
        DbSetting dbSetting = DbSetting.getInstance(this);
        // i is both the array index and the item id, and hide lists refer to these ids: the {6, 7}
        // of mode_line are the orient_ver and orient_hor items, so reordering the items changes
        // what gets hidden.
        int i = 0;
        sItems[i] = new SettingItem(i, "lang", getString(R.string.language));
        sItems[i].restart = true;
        sItems[i].variants = new String[]{getString(R.string.russian)};
        sItems[i].values = new String[]{"ru"};
        sItems[i].setCurrentAnswer(dbSetting.lang, 0);

        i++;
        sItems[i] = new SettingItem(i, "round", getString(R.string.round));
        sItems[i].variants = new String[]{"0", "1", "2", "3", "4", "5", "7", "10", "15", "20"};
        sItems[i].values = new String[]{"0", "1", "2", "3", "4", "5", "7", "10", "15", "20"};
        // round is stored as a number but matched as a string against values, so "4" selects the
        // fifth entry.
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.round), 4);

        i++;
        sItems[i] = new SettingItem(i, "sokrashen", getString(R.string.sokrash));
        sItems[i].variants = new String[]{getString(R.string.sokr_name), getString(R.string.sokr_namesokr), getString(R.string.sokr_sokr)};
        sItems[i].values = new String[]{String.valueOf(CONST.UNIT_SHOW_NAME), String.valueOf(CONST.UNIT_SHOW_NAMESOKR), String.valueOf(CONST.UNIT_SHOW_SOKR)};
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.sokrashen), 0);

        i++;
        sItems[i] = new SettingItem(i, "theme", getString(R.string.theme));
        sItems[i].restart = true;
        sItems[i].variants = new String[]{getString(R.string.theme_dark), getString(R.string.theme_light)};
        sItems[i].values = new String[]{String.valueOf(CONST.APP_THEME_DARK), String.valueOf(CONST.APP_THEME_LIGHT)};
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.theme), 0);

        i++;
        sItems[i] = new SettingItem(i, "inopen", getString(R.string.start_in_open));
        sItems[i].variants = new String[]{getString(R.string.io_menu), getString(R.string.io_last_open), getString(R.string.io_favorite), getString(R.string.io_select_ingrids), getString(R.string.io_simple_mode)};
        sItems[i].values = new String[]{String.valueOf(CONST.APP_START_MENU), String.valueOf(CONST.APP_START_LAST), String.valueOf(CONST.APP_START_FAVS), String.valueOf(CONST.APP_START_LIST), String.valueOf(CONST.APP_START_SIMPLE)};
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.inOpen), 0);

        i++;
        sItems[i] = new SettingItem(i, "mode_line", getString(R.string.line_mode));
        sItems[i].variants = new String[]{getString(R.string.line_mode_dynam), getString(R.string.line_mode_cols)};
        sItems[i].values = new String[]{String.valueOf(CONST.LIST_DYNAM), String.valueOf(CONST.LIST_COLS)};
        // the dynamic mode (answer 0) hides the column count items
        sItems[i].hide.put(0, new int[]{6, 7});

        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.modeLine), 0);

        i++;
        sItems[i] = new SettingItem(i, "orient_ver", getString(R.string.cols_vertical));
        sItems[i].variants = new String[]{"1", "2", "3", "4", "5"};
        sItems[i].values = new String[]{"1", "2", "3", "4", "5"};
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.orientVer), 1);

        i++;
        sItems[i] = new SettingItem(i, "orient_hor", getString(R.string.cols_horizontal));
        sItems[i].variants = new String[]{"1", "2", "3", "4", "5"};
        sItems[i].values = new String[]{"1", "2", "3", "4", "5"};
        sItems[i].setCurrentAnswer(String.valueOf(dbSetting.orientHor), 2);

        i++;
        sItems[i] = new SettingItem(i, "showimg", getString(R.string.show_img));
        sItems[i].variants = new String[]{getString(R.string.show_img_yes), getString(R.string.show_img_no)};
        sItems[i].values = new String[]{String.valueOf(CONST.INGRID_IMG_SHOW), String.valueOf(CONST.INGRID_IMG_HIDE)};
        // The boolean showImg is mapped to one of the two constant values so it can be matched
        // like the other items.
        sItems[i].setCurrentAnswer(dbSetting.showImg ? String.valueOf(CONST.INGRID_IMG_SHOW) : String.valueOf(CONST.INGRID_IMG_HIDE), 0);

    }

    /**
     * Returns false when any item with hide rules has a current answer index whose list contains
     * id. For example, mode_line at answer 0 hides ids 6 and 7, while at answer 1 it has no entry,
     * so both rows stay visible.
     */
    boolean isVisible(int id) {
        for (SettingItem si : sItems) {
            if (si.hide.size() > 0) {
                int idAnswer = si.getIdAnswer();
                if (si.hide.containsKey(idAnswer)) {
                    int[] values = si.hide.get(idAnswer);
                    if (values != null && values.length > 0) {
                        for (int i : values) {
                            if (i == id) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Linear search by item id; returns null when no item matches.
     */
    SettingItem getItemById(int id) {
        for (SettingItem si : sItems) {
            if (si.id == id) {
                return si;
            }
        }
        return null;
    }

    void initSettingMenu() {
        // Cleared first so a rebuild after a hide-changing answer does not add duplicate rows.
        viewMain.removeAllViews();
        LinearLayout viewItem;
        for (final SettingItem si : sItems) {
            viewItem = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_setting_item, viewMain, false);
            ((TextView) viewItem.findViewById(R.id.name)).setText(si.name);
            ((TextView) viewItem.findViewById(R.id.current)).setText(si.currentAnswer);
            // The row's view id is the item id, so the click handler and the text-only update can
            // find both the item and its row from that id.
            viewItem.setId(si.id);
            if (isVisible(si.id)) {
                viewItem.setVisibility(View.VISIBLE);
            } else {
                viewItem.setVisibility(View.GONE);
            }
            viewMain.addView(viewItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idItem = v.getId();
                    Dialog1 dlg1 = new Dialog1();
                    // idItem is the item id and idAnswer is the tag of the chosen radio button, so
                    // si.values[idAnswer] is the value stored for that choice.
                    dlg1.initDialog(getItemById(idItem), new InterfaceAT() {
                        @Override
                        public void returnResult(int idItem, int idAnswer) {
                            DbSetting dbSetting = DbSetting.getInstance(ActivitySetting.this);
                            SettingItem si = getItemById(idItem);
                            // Saved to DbSetting before the in-memory item is updated, so a
                            // restart below reads the new value.
                            dbSetting.setSetting(si.tag, si.values[idAnswer]);
                            si.setCurrentAnswer(si.values[idAnswer], 0);
                            if (si.restart) {
                                // The request is recorded on the shared application object before
                                // the activity restarts.
                                app.refreshApp = true;
                                Utils.restart(ActivitySetting.this);
                            } else if (si.hide.size() > 0) {
                                // A full rebuild is needed because this answer can change the
                                // visibility of other rows, not just this one.
                                initSettingMenu();
                            } else {
                                ((TextView) findViewById(idItem).findViewById(R.id.current)).setText(si.currentAnswer);
                            }
                        }
                    });

                    dlg1.show(getSupportFragmentManager(), "dlg1");

                }
            });
        }
    }

    /**
     * Static, so the fragment manager can recreate it with its no-argument constructor; in that
     * case settingItem and at are null, which onCreateView handles.
     */
    public static class Dialog1 extends DialogFragment {


        SettingItem settingItem;
        InterfaceAT at;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Rebuilt by the system after a rotation or a restore, the dialog has lost its item and
            // callback, so it closes and the row can be tapped again.
            if (settingItem == null) {
                setShowsDialog(false);
                dismiss();
                return null;
            }
            // getDialog is available here because the fragment is shown as a dialog through show.
            getDialog().setTitle(settingItem.name);

            ScrollView sv = new ScrollView(getDialog().getContext());
            LinearLayout ll = new LinearLayout(getDialog().getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            RadioButton bb;
            // One radio button per variant; the tag holds the index i, which is later passed back
            // as idAnswer.
            for (int i = 0; i < settingItem.variants.length; i++) {
                bb = new RadioButton(getDialog().getContext());
                bb.setMinHeight(Utils.DPtoPX(getDialog().getContext(), 48));
                bb.setMinWidth(Utils.DPtoPX(getDialog().getContext(), 200));
                bb.setText(settingItem.variants[i]);
                bb.setTag(i);
                // Compared with the display label, not the stored value, to mark the current
                // choice.
                if (settingItem.currentAnswer.equals(settingItem.variants[i])) {
                    bb.setChecked(true);
                }
                bb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is delivered before dismissing; the tag is the Integer set
                        // above and is unboxed to the index.
                        at.returnResult(settingItem.id, (int) v.getTag());
                        Dialog1.this.dismiss();
                    }
                });
                ll.addView(bb, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            sv.addView(ll);
            return sv;
        }


        /**
         * Must be called before show; without it, onCreateView finds no item and closes the
         * dialog.
         */
        public void initDialog(SettingItem si, InterfaceAT at) {
            this.settingItem = si;
            this.at = at;
        }


        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }

    /**
     * idItem is a SettingItem id, and idAnswer is an index into that item's variants and values.
     */
    public interface InterfaceAT {
        void returnResult(int idItem, int idAnswer);
    }

    /**
     * Only the back view finishes the activity; other ids are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
