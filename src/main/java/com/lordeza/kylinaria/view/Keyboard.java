/*
 * Runs an on-screen numeric keypad that edits the answerStr text of one selected Unit, with the
 * cursor kept in offset as a count of characters from the end. Key clicks reach onClick, which
 * dispatches to insertion, backspace, cursor moves or the show and hide toggles. Each edit
 * notifies onChangeValue, and calculate then parses the text into unit.answer and fires onCalc.
 * getTextCursor renders the text with a visible bar at the cursor, and onTouch maps taps on that
 * rendered text back to an offset or asks the listener to switch items. setUnit must supply a unit
 * first; while unit is null the editing methods do nothing.
 */
package com.lordeza.kylinaria.view;

import android.app.Activity;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.Utils;

public class Keyboard implements View.OnClickListener, View.OnTouchListener {
    Activity cnt;
    /**
     * The item being edited, or null when nothing is selected.
     */
    public Unit unit;
    // cursor position, counted in characters from the end of answerStr
    public int offset = -1;

    LinearLayout viewKeyb;
    View viewKeybShow;
    View viewKeybHide;

    Animation animKeybShow;
    Animation animKeybHide;

    public OnKeyboardAction listener;

    ListView viewList;

    /**
     * The animations are loaded first. The three views are looked up in v, or in the activity when
     * v is null, and the show and hide toggles share onClick with the keys.
     */
    public Keyboard(Activity cnt, View v, OnKeyboardAction listener){
        animKeybShow = AnimationUtils.loadAnimation(cnt, R.anim.animate_keybshow);
        animKeybHide = AnimationUtils.loadAnimation(cnt, R.anim.animate_keybhide);

        this.cnt = cnt;
        this.listener = listener;
        if(v!=null) {
            viewKeyb = (LinearLayout) v.findViewById(R.id.keyboard_block);
            viewKeybShow = v.findViewById(R.id.keyboard_show);
            viewKeybHide = v.findViewById(R.id.keyboard_hide);
        }else{
            viewKeyb = (LinearLayout) cnt.findViewById(R.id.keyboard_block);
            viewKeybShow = cnt.findViewById(R.id.keyboard_show);
            viewKeybHide = cnt.findViewById(R.id.keyboard_hide);
        }
        if(viewKeybShow!=null) viewKeybShow.setOnClickListener(this);
        if(viewKeybHide!=null) viewKeybHide.setOnClickListener(this);
        initKeyboard(viewKeyb);
    }

    /**
     * Recurses into nested LinearLayouts so keys inside row layouts also get this as their click
     * listener; other view types and anything inside them are skipped.
     */
    public void initKeyboard(LinearLayout viewKeyb){
        for(int i=0;i<viewKeyb.getChildCount();i++){
            View v = viewKeyb.getChildAt(i);
            if((v instanceof Button) || (v instanceof ImageButton)){
                v.setOnClickListener(this);
            }else if(v instanceof LinearLayout){
                initKeyboard((LinearLayout)v);
            }
        }
    }

    public void setViewList(ListView viewList) {
        this.viewList = viewList;
    }

    public void setUnit(Unit unit){
        // Each selection starts with the cursor at the end of the text.
        offset = 0;

        // An invisible unit is treated like no selection: the keypad closes without animation and
        // listeners receive null.
        if(unit==null || !unit.visible) {
            this.unit = null;

            hideKeyboard(false);
            listener.onChangeValue();
            listener.onChangedItem(null);
        }else{
            // Re-selecting the same id copies only the parsed answer from the previous object;
            // answerStr comes from the new one.
            if(this.unit!=null && this.unit.id==unit.id){
                unit.answer = this.unit.answer;
            }

            this.unit = unit;

            showKeyboard();
            listener.onChangeValue();
            listener.onChangedItem(this.unit);
        }
    }

    public void cursorRight(){
        // Moving right shrinks the distance from the end; at 0 the cursor is already after the
        // last character.
        if(unit!=null && unit.answerStr!=null && offset>0){
            offset--;
            listener.onChangeValue();
        }
    }

    public void cursorLeft(){
        // Offset may grow up to the text length, which puts the cursor before the first character.
        if(unit!=null && unit.answerStr!=null && unit.answerStr.length()>offset){
            offset++;
            listener.onChangeValue();
        }
    }

    public void dellCurrent(){
        // Deletes the character just left of the cursor, which exists only while length > offset.
        // For example, "123" with offset 1 gives start "1" and end "3", so the text becomes "13"
        // and the unchanged offset keeps the cursor before "3".
        if(unit!=null && unit.answerStr!=null && unit.answerStr.length()>offset) {

            String textStart = unit.answerStr.substring(0, unit.answerStr.length() - offset - 1);
            String textEnd = unit.answerStr.substring(unit.answerStr.length() - offset);

            unit.answerStr = textStart + textEnd;

            // An emptied answer goes back to null, the never-typed state that addCurrent and
            // getTextCursor handle on their own.
            if (unit.answerStr.length() == 0) unit.answerStr = null;
            listener.onChangeValue();
            calculate();
        }
    }

    public void addCurrent(String value){
        if(unit!=null) {
            if (unit.answerStr == null) {
                // As the first key of an empty answer, "0" and "." both start the text as "0.";
                // any other key is used as typed.
                if(value.equals("0") || value.equals(".")){
                    unit.answerStr = "0.";
                }else {
                    unit.answerStr = value;
                }
            } else {
                // A second decimal point is ignored wherever the cursor is.
                if (value.equals(".") && unit.answerStr.contains(".")) return;

                // Clamping keeps both substring calls in range when offset exceeds the text
                // length.
                if (unit.answerStr.length() < offset) offset = unit.answerStr.length();

                String textStart = unit.answerStr.substring(0, unit.answerStr.length() - offset);
                String textEnd = unit.answerStr.substring(unit.answerStr.length() - offset);

                // Offset is kept, so the cursor stays just after the inserted characters: "12"
                // with offset 1 and key "5" becomes "152", with the cursor before "2".
                unit.answerStr = textStart + value + textEnd;
            }
            listener.onChangeValue();
            calculate();
        }
    }

    public void calculate(){
        if(unit!=null) {
            // Spaces are stripped before parsing. Text that Utils.isDouble rejects leaves answer
            // null, and onCalc fires in both cases.
            if (Utils.isDouble(unit.answerStr))
                unit.answer = Double.parseDouble(unit.answerStr.replaceAll(" ", ""));
            else
                unit.answer = null;

            listener.onCalc();
        }
    }

    public Spanned getTextCursor(){
        Spanned text;
        if(unit!=null) {
            // The bar is inserted as HTML and rendered by Html.fromHtml, so it adds exactly one
            // character to the displayed text, which onTouch relies on.
            String cursor = "<font color='#30BFFC'>|</font>";
            if (unit.answerStr == null) {
                // With no text, the bar alone is shown and offset is reset to 0.
                offset = 0;
                text = Html.fromHtml(cursor);
            } else {
                if (unit.answerStr.length() < offset) offset = unit.answerStr.length();

                String textStart = unit.answerStr.substring(0, unit.answerStr.length() - offset);
                String textEnd = unit.answerStr.substring(unit.answerStr.length() - offset);

                String textFinal = textStart + cursor + textEnd;
                text = Html.fromHtml(textFinal);
            }
        }else{
            // Without a unit, an empty Spanned is returned rather than null.
            text = Spannable.Factory.getInstance().newSpannable("");
        }

        return text;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getUnitId() {
        return unit!=null ? unit.id : -1;
    }

    public Double getUnitAnswer(){
        return unit!=null ? unit.answer : null;
    }

    /**
     * Acts only when the block is not already visible and reports whether it changed anything. The
     * toggles swap so the hide toggle is shown while the keypad is open.
     */
    public boolean showKeyboard(){
        boolean change = false;

        if(viewKeyb.getVisibility()!=View.VISIBLE) {
            viewKeyb.setVisibility(View.VISIBLE);
            viewKeybHide.setVisibility(View.VISIBLE);
            viewKeybShow.setVisibility(View.GONE);
            change = true;

            viewKeyb.startAnimation(animKeybShow);
            listener.onKeyboardShow(viewKeyb);
        }

        return change;
    }

    public boolean hideKeyboard(boolean animated){
        boolean change = false;

        if(viewKeyb.getVisibility()!=View.GONE) {
            if(animated) {
                viewKeyb.startAnimation(animKeybHide);
                // The visibility changes are posted to the view's queue instead of applied now, so
                // the hide animation starts on a still-visible block. The listener call and the
                // return value do not wait for them.
                viewKeyb.post(new Runnable() {
                    @Override
                    public void run() {
                        viewKeyb.setVisibility(View.GONE);
                        viewKeybHide.setVisibility(View.GONE);
                        viewKeybShow.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                viewKeyb.setVisibility(View.GONE);
                viewKeybHide.setVisibility(View.GONE);
                viewKeybShow.setVisibility(View.VISIBLE);
            }
            change = true;
            listener.onKeyboardHide(viewKeyb);
        }

        return change;
    }

    @Override
    public void onClick(View v) {
        // Both toggles share one branch that flips the block according to its current visibility.
        if(v.getId() == R.id.keyboard_hide || v.getId() == R.id.keyboard_show) {
            if(viewKeyb.getVisibility() == View.GONE){
                    showKeyboard();
            }else{
                hideKeyboard(true);
            }
        }else if(v.getId() == R.id.keyboard_backspace){
            dellCurrent();
        }else if(v.getId() == R.id.keyboard_cursorleft){
            cursorLeft();
        }else if(v.getId() == R.id.keyboard_cursorright){
            cursorRight();
        }else if(v.getId() == R.id.keyboard_clear){
            listener.onClear();
        } else{
            // Any other clicked view is read as a Button and its label is inserted at the cursor,
            // so digit and point keys need no ids of their own.
            addCurrent(((Button) v).getText().toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // Only the finger-up event is handled and consumed; every other action returns false.
        if(event.getAction()== MotionEvent.ACTION_UP) {
            // The touched view is expected to be a TextView whose id is a unit id. Negative ids
            // such as View.NO_ID are ignored, but the event is still consumed.
            TextView viewEdit = (TextView) v;
            int id = viewEdit.getId();
            if(id>=0){
                // Tapping another item only asks the listener to switch; the cursor is placed only
                // within the item already being edited.
                if(id!=getUnitId()){
                    listener.onChangeItem(id);
                }else {
                    Layout textLayout = viewEdit.getLayout();
                    if(textLayout!=null) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int line = textLayout.getLineForVertical(y);
                        int offsetChar = textLayout.getOffsetForHorizontal(line, x);
                        // Converts the tapped character index into an offset from the end. Left of
                        // the cursor bar the bar is not counted.
                        // Example: "1234|" (length 5), tap at index 2, offset 2.
                        int clickOffset = textLayout.getText().toString().length()-offsetChar;
                        // A tap right of the bar keeps its count: "12|34" with offset 2 and a tap
                        // at index 4 gives 5 - 4 = 1, which puts the cursor before "4".
                        if(clickOffset > offset) clickOffset--;

                        // The text is rebuilt only when the cursor actually moved.
                        if(offset!=clickOffset) {
                            offset = clickOffset;
                            viewEdit.setText(getTextCursor());
                        }
                    }
                }
                // Any tap on an item with a valid id opens the keypad, whether it switched items
                // or moved the cursor.
                showKeyboard();
            }
            result = true;
        }

        return result;
    }

    /**
     * Callbacks to the owner: onChangeItem asks to select another item by id, onChangeValue
     * follows setUnit and every applied edit or cursor move, onCalc follows each parse,
     * onChangedItem follows setUnit, and the show and hide calls follow actual visibility changes.
     */
    public interface OnKeyboardAction{
        void onChangeItem(int id);
        void onCalc();
        void onClear();
        void onChangedItem(Unit unit);
        void onChangeValue();
        void onKeyboardShow(LinearLayout viewKeyb);
        void onKeyboardHide(LinearLayout viewKeyb);
    }

}
