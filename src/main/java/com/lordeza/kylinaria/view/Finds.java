/*
 * Drives a collapsible search bar in which the title and a show button trade places with a text
 * field and a close button. The widgets are found in the given view or, when that is null, in the
 * activity. Show and close clicks go through showFind, which also raises or hides the soft
 * keyboard and fires onShowFind. Each edit of the field reaches InterfaceFind.onFind as trimmed
 * text, or null when blank. The bar starts collapsed, and collapsing empties the field.
 */
package com.lordeza.kylinaria.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordeza.kylinaria.R;

public class Finds {
    Activity cnt;

    TextView viewTitle;
    View viewSearchShow;
    View viewSearchClose;
    EditText viewSearchEdit;

    InterfaceFind listener;

    public Finds(Activity cnt, View v, InterfaceFind listener) {
        this.cnt = cnt;
        this.listener = listener;

        // Any of the four widgets may be missing from the layout, so they can stay null; every
        // later visibility change checks each one for null.
        if(v!=null) {
            viewTitle = (TextView) v.findViewById(R.id.title);
            viewSearchShow = v.findViewById(R.id.find_show);
            viewSearchClose = v.findViewById(R.id.find_close);
            viewSearchEdit = (EditText) v.findViewById(R.id.find_edit);
        }else{
            viewTitle = (TextView) cnt.findViewById(R.id.title);
            viewSearchShow = cnt.findViewById(R.id.find_show);
            viewSearchClose = cnt.findViewById(R.id.find_close);
            viewSearchEdit = (EditText) cnt.findViewById(R.id.find_edit);
        }

        initSearch();
    }

    private void initSearch(){
        // The bar is collapsed before the watcher is added, so the clear done inside showFind is
        // not reported to the listener during construction.
        showFind(false, false);

        if(viewSearchEdit!=null) {
            viewSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only input counts as no search: "  ab " is sent as "ab" and "   "
                    // as null, so a blank field and an empty one both report null.
                    String searchText = s.toString().trim();
                    if (searchText.length() == 0) searchText = null;
                    listener.onFind(searchText);
                }
            });
        }

        if(viewSearchShow!=null){
            viewSearchShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFind(true, true);
                }
            });
        }

        if(viewSearchClose!=null){
            viewSearchClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFind(false, true);
                }
            });
        }
    }

    /**
     * With show true the bar goes back to its collapsed state and loses its text. With false every
     * search widget is hidden and only the title stays, so the search cannot be opened until
     * controls are shown again.
     */
    public void showControls(boolean show){
        if(show){
            showFind(false, false);
        }else{
            if(viewSearchClose!=null) viewSearchClose.setVisibility(View.GONE);
            if(viewSearchEdit!=null) viewSearchEdit.setVisibility(View.GONE);
            if(viewSearchShow!=null) viewSearchShow.setVisibility(View.GONE);
            if(viewTitle!=null) viewTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * keyb true is the click path: it fires onShowFind and shows or hides the soft keyboard. False
     * only changes visibility, as used at start-up and by showControls.
     */
    public void showFind(boolean show, boolean keyb){
        if(show){
            if(viewSearchClose!=null) viewSearchClose.setVisibility(View.VISIBLE);
            if(viewSearchEdit!=null) viewSearchEdit.setVisibility(View.VISIBLE);
            if(viewSearchShow!=null) viewSearchShow.setVisibility(View.GONE);
            if(viewTitle!=null) viewTitle.setVisibility(View.GONE);
            // Focus goes to the field before the soft keyboard is requested, so the input method
            // attaches to that field.
            if(viewSearchEdit!=null) viewSearchEdit.requestFocus();
            if(keyb){
                listener.onShowFind();

                final InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(viewSearchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }else{
            // Without a show button the field could never be reopened, so collapsing keeps the
            // field and close button on screen and hides only the title.
            if(viewSearchShow==null) {
                if(viewTitle!=null) viewTitle.setVisibility(View.GONE);
                if(viewSearchEdit!=null) viewSearchEdit.setVisibility(View.VISIBLE);
                if(viewSearchClose!=null) viewSearchClose.setVisibility(View.VISIBLE);
            }else{
                if(viewSearchClose!=null) viewSearchClose.setVisibility(View.GONE);
                if(viewSearchEdit!=null) viewSearchEdit.setVisibility(View.GONE);
                if(viewSearchShow!=null) viewSearchShow.setVisibility(View.VISIBLE);
                if(viewTitle!=null) viewTitle.setVisibility(View.VISIBLE);
            }
            // Clearing goes through the registered watcher, so a field that held text reports
            // onFind(null) here.
            if(viewSearchEdit!=null) viewSearchEdit.setText("");
            if(keyb){
                InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewSearchEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Callbacks to the owner of the bar: onShowFind when the user opens it, onFind after every
     * change of the field text.
     */
    public interface InterfaceFind {
        void onShowFind();
        void onFind(final String find);
    }

}
