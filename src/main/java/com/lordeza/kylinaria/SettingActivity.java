/*
 * Builds a settings screen from nine SettingItem entries, each tied to a DbSetting key, with the
 * labels shown (variants) and the values stored (values) at matching indexes. initSettingData must
 * fill the items before initSettingMenu inflates one row per item, using the item id as the row's
 * view id. A row is hidden when another item's current answer lists its id in its hide map.
 * Tapping a row opens Dialog1 with radio buttons, and the chosen index comes back through
 * InterfaceAT and is saved to DbSetting. The screen then restarts the app for restart items,
 * rebuilds the whole menu for items with hide rules, or just updates that row's text.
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

public class SettingActivity extends FragmentActivity {

    _Main app;
    /**
     * Sized for the nine items initSettingData creates; each item's id equals its index 0 to 8.
     */
    SettingItem[] sItems = new SettingItem[9];
    LinearLayout viewMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariable();

        initSettingData();

        Utils.setThemes(this);
        setContentView(R.layout.activity_setting);

        initViews();
        initSettingMenu();
    }

    public void initVariable(){
        app = (_Main) getApplicationContext();

    }

    public void initViews(){
        viewMain = (LinearLayout) findViewById(R.id.mainlay);
    }

    public void initSettingData(){
        DbSetting dbSetting = DbSetting.getInstance(this);
        // Each braced block fills one slot. The index passed to SettingItem becomes its id, which
        // is also used as the row's view id and as the target in other items' hide lists.
        int i = 0;{
            sItems[i] = new SettingItem(i, "lang", getString(R.string.language));
            sItems[i].restart = true;
            // Only one language is offered, so this setting has a single choice.
            sItems[i].variants = new String[]{getString(R.string.russian)};
            sItems[i].values = new String[]{"ru"};
            sItems[i].setCurrentAnswer(dbSetting.lang, 0);
        }
        i = 1; {
            sItems[i] = new SettingItem(i, "round", getString(R.string.round));
            // variants and values must stay the same length and order: the dialog returns the
            // index of the tapped label, and returnResult stores values at that same index.
            sItems[i].variants = new String[]{"0", "1", "2", "3", "4", "5", "7", "10", "15", "20"};
            sItems[i].values = new String[]{"0", "1", "2", "3", "4", "5", "7", "10", "15", "20"};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.round), 4);
        }
        i = 2; {
            sItems[i] = new SettingItem(i, "sokrashen", getString(R.string.sokrash));
            sItems[i].variants = new String[]{getString(R.string.sokr_name), getString(R.string.sokr_namesokr), getString(R.string.sokr_sokr)};
            // The CONST codes are stored as strings, and the current setting is turned into a
            // string too, so the current answer is matched by string.
            sItems[i].values = new String[]{String.valueOf(CONST.UNIT_SHOW_NAME), String.valueOf(CONST.UNIT_SHOW_NAMESOKR), String.valueOf(CONST.UNIT_SHOW_SOKR)};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.sokrashen), 0);
        }
        i = 3; {
            sItems[i] = new SettingItem(i, "theme", getString(R.string.theme));
            sItems[i].restart = true;
            sItems[i].variants = new String[]{getString(R.string.theme_dark), getString(R.string.theme_light)};
            sItems[i].values = new String[]{String.valueOf(CONST.APP_THEME_DARK), String.valueOf(CONST.APP_THEME_LIGHT)};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.theme), 0);
        }
        i = 4; {
            sItems[i] = new SettingItem(i, "inopen", getString(R.string.start_in_open));
            sItems[i].variants = new String[]{getString(R.string.io_menu), getString(R.string.io_last_open), getString(R.string.io_favorite)
                    , getString(R.string.io_select_ingrids), getString(R.string.io_simple_mode)};
            sItems[i].values = new String[]{String.valueOf(CONST.APP_START_MENU), String.valueOf(CONST.APP_START_LAST), String.valueOf(CONST.APP_START_FAVS)
                    , String.valueOf(CONST.APP_START_LIST), String.valueOf(CONST.APP_START_SIMPLE)};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.inOpen), 0);
        }
        i = 5; {
            sItems[i] = new SettingItem(i, "mode_line", getString(R.string.line_mode));
            sItems[i].variants = new String[]{getString(R.string.line_mode_dynam), getString(R.string.line_mode_cols)};
            sItems[i].values = new String[]{String.valueOf(CONST.LIST_DYNAM), String.valueOf(CONST.LIST_COLS)};
            // When answer index 0 (LIST_DYNAM) is current, items 6 and 7 (the column counts) are
            // hidden. For example, isVisible(6) finds getIdAnswer() equal to 0 here, gets {6, 7},
            // and returns false.
            sItems[i].hide.put(0, new int[]{6, 7});
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.modeLine), 0);
        }
        i = 6; {
            sItems[i] = new SettingItem(i, "orient_ver", getString(R.string.cols_vertical));
            sItems[i].variants = new String[]{"1", "2", "3", "4", "5"};
            sItems[i].values = new String[]{"1", "2", "3", "4", "5"};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.orientVer), 1);
        }
        i = 7; {
            sItems[i] = new SettingItem(i, "orient_hor", getString(R.string.cols_horizontal));
            sItems[i].variants = new String[]{"1", "2", "3", "4", "5"};
            sItems[i].values = new String[]{"1", "2", "3", "4", "5"};
            sItems[i].setCurrentAnswer(String.valueOf(dbSetting.orientHor), 2);
        }
        i = 8; {
            sItems[i] = new SettingItem(i, "showimg", getString(R.string.show_img));
            sItems[i].variants = new String[]{getString(R.string.show_img_yes), getString(R.string.show_img_no)};
            sItems[i].values = new String[]{String.valueOf(CONST.INGRID_IMG_SHOW), String.valueOf(CONST.INGRID_IMG_HIDE)};
            // The boolean showImg is turned into one of the two CONST codes so it can be matched
            // like the other values.
            sItems[i].setCurrentAnswer(dbSetting.showImg?String.valueOf(CONST.INGRID_IMG_SHOW):String.valueOf(CONST.INGRID_IMG_HIDE), 0);
        }
    }

    /**
     * Scans every item's hide map for that item's current answer index. The id is hidden if any
     * such list contains it, and visible when no rule names it.
     */
    boolean isVisible(int id){
        for (SettingItem settingItem : sItems) {
            if(settingItem.hide.size() > 0){
                int idAnswer = settingItem.getIdAnswer();
                if(settingItem.hide.containsKey(idAnswer)){
                    int[] indexs = settingItem.hide.get(idAnswer);
                    if(indexs != null && indexs.length > 0){
                        for (int index : indexs) {
                            if(index == id){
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
     * Linear search by id; returns null when no item has that id.
     */
    SettingItem getItemById(int id){
        for(SettingItem sItem:sItems){
            if(sItem.id == id){
                return sItem;
            }
        }
        return null;
    }

    void initSettingMenu(){
        // Clears the old rows first, so a rebuild after a change with hide rules does not add the
        // rows twice.
        viewMain.removeAllViews();
        for(SettingItem sItem:sItems){
            // Inflated with attachToRoot false, then added with explicit layout params further
            // down.
            LinearLayout viewItem = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_setting_item, viewMain, false);

            TextView viewName = (TextView) viewItem.findViewById(R.id.name);
            viewName.setText(sItem.name);
            TextView viewCurrent = (TextView) viewItem.findViewById(R.id.current);
            viewCurrent.setText(sItem.currentAnswer);
            // The view id lets the click handler and returnResult find both the SettingItem and
            // this row from the id alone.
            viewItem.setId(sItem.id);

            if(isVisible(sItem.id)){
                viewItem.setVisibility(View.VISIBLE);
            }else{
                viewItem.setVisibility(View.GONE);
            }

            viewMain.addView(viewItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int idItem = v.getId();

                    // A new dialog is made for each tap, and initDialog must be called before show
                    // because onCreateView reads the item and the callback.
                    Dialog1 dlg1 = new Dialog1();
                    dlg1.initDialog(getItemById(idItem), new InterfaceAT() {
                        @Override
                        public void returnResult(int idItem, int idAnswer) {
                            DbSetting dbSetting = DbSetting.getInstance(SettingActivity.this);
                            SettingItem setting = getItemById(idItem);
                            // idAnswer is the index of the tapped radio button. For example,
                            // choosing "7" for round (index 6) stores "7" under the key "round".
                            dbSetting.setSetting(setting.tag, setting.values[idAnswer]);

                            setting.setCurrentAnswer(setting.values[idAnswer], 0);

                            if(setting.restart){
                                // Sets app.refreshApp before Utils.restart, because language and
                                // theme only take effect after the restart.
                                app.refreshApp = true;
                                Utils.restart(SettingActivity.this);
                            }else if(setting.hide.size() > 0){
                                // Changing an item with hide rules can show or hide other rows, so
                                // the whole menu is rebuilt.
                                initSettingMenu();
                            }else{
                                // Otherwise only this row's current-value text changes.
                                LinearLayout viewItem = (LinearLayout) findViewById(idItem);
                                TextView viewCurrent = (TextView) viewItem.findViewById(R.id.current);
                                viewCurrent.setText(setting.currentAnswer);
                            }
                        }
                    });
                    dlg1.show(getSupportFragmentManager(), "dlg1");
                }
            });
        }
    }

    public void onClick(View v){
        if(v.getId() == R.id.back){
            finish();
        }
    }

    /**
     * The callback from Dialog1 to the activity, carrying the item id and the index of the chosen
     * variant.
     */
    public interface InterfaceAT{
        public void returnResult(int idItem, int idAnswer);
    }

    /**
     * The selected item and callback are held in plain fields set by initDialog, not in fragment
     * arguments.
     */
    public static class Dialog1 extends DialogFragment {

        SettingItem settingItem;
        InterfaceAT at;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // settingItem and at must be set through initDialog before the dialog is shown. This
            // method reads both. Rebuilt by the system after a rotation or a restore, the dialog has
            // lost them, so it closes and the row can be tapped again.
            if(settingItem == null){
                setShowsDialog(false);
                dismiss();
                return null;
            }
            getDialog().setTitle(settingItem.name);

            // The radio list is wrapped in a ScrollView so long variant lists can scroll inside
            // the dialog.
            ScrollView sv = new ScrollView(getDialog().getContext());
            LinearLayout ll = new LinearLayout(getDialog().getContext());
            ll.setOrientation(LinearLayout.VERTICAL);

            for(int i=0; i<settingItem.variants.length; i++){
                RadioButton bb = new RadioButton(getDialog().getContext());
                // The minimum size of 48 by 200 dp is converted to pixels for the current screen
                // density.
                bb.setMinHeight(Utils.DPtoPX(getDialog().getContext(), 48f));
                bb.setMinWidth(Utils.DPtoPX(getDialog().getContext(), 200f));
                bb.setText(settingItem.variants[i]);
                // The tag holds the variant index, which the click handler reads back and passes
                // as idAnswer.
                bb.setTag(i);
                // currentAnswer is compared with the label, not the stored value; if no label
                // matches, no button starts checked.
                if(settingItem.currentAnswer.equals(settingItem.variants[i])){
                    bb.setChecked(true);
                }
                bb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is reported before dismiss; for restart items returnResult
                        // restarts the activity.
                        at.returnResult(settingItem.id, (Integer) v.getTag());
                        dismiss();
                    }
                });
                ll.addView(bb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            sv.addView(ll);
            return sv;
        }

        /**
         * Must be called before show; nothing else sets these fields.
         */
        public void initDialog(SettingItem settingItem, InterfaceAT at){
            this.settingItem = settingItem;
            this.at = at;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        /**
         * Cancelling only defers to DialogFragment and sends nothing back, so closing the dialog
         * without a choice leaves the setting unchanged.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }
}
