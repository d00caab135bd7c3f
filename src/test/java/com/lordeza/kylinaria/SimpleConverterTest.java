/*
 * Drives the simple converter: pick an ingredient in a dialog, pick two units, type into the first
 * field and read the second. Each conversion is also saved in a history list under the form, and
 * tapping a saved entry restores the form.
 */
package com.lordeza.kylinaria;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Simple converter with its ingredient and unit dialogs. */
public class SimpleConverterTest extends ScreenTester {

    static View form(ActivityKonverterSimple a, int id) {
        // Form views are looked up inside viewSimpleKonvert rather than the whole window.
        return a.viewSimpleKonvert.findViewById(id);
    }

    /** Text of a form view; the answer fields take their unit's id, so they are read as viewAnswer1/2. */
    static String text(ActivityKonverterSimple a, int id) {
        return ((TextView) form(a, id)).getText().toString();
    }

    static ListView dialogList(ActivityKonverterSimple a) {
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("dlg1");
        return layOut((ListView) dialog.getView().findViewById(R.id.listview));
    }

    static void chooseIngredient(ActivityKonverterSimple a, String name) {
        click(form(a, R.id.ingrid_select));
        click((View) byText(dialogList(a), name).getParent());
    }

    static void chooseUnit(ActivityKonverterSimple a, int button, String name) {
        click(form(a, button));
        // Unit entries are clicked on their text, ingredient entries on the row holding the text.
        click(byText(dialogList(a), name));
    }

    /** The saved conversions below the form, newest first. */
    static List<String> saved(ActivityKonverterSimple a, int row) {
        ListView list = layOut((ListView) a.findViewById(R.id.listview));
        // Child 0 of the list is the form, so saved entry n is child n + 1.
        return texts(list.getChildAt(row + 1));
    }

    @Test
    public void convertsBetweenTwoChosenUnitsAndKeepsAHistory() {
        ActivityKonverterSimple a = start(ActivityKonverterSimple.class);
        assertFalse(form(a, R.id.unit1_select).isEnabled());
        click(form(a, R.id.unit1_select));
        // Unit pickers stay disabled until an ingredient is chosen, so the click opens no dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dlg1"));

        click(form(a, R.id.ingrid_select));
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("dlg1");
        click(dialog.getView().findViewById(R.id.find_show));
        ((EditText) dialog.getView().findViewById(R.id.find_edit)).setText("ВОД");
        idle();
        assertEquals(Arrays.asList("Вода"), texts(dialogList(a)));
        click((View) byText(dialogList(a), "Вода").getParent());
        assertEquals("Вода", text(a, R.id.ingrid_name));
        assertTrue(form(a, R.id.unit1_select).isEnabled());

        chooseUnit(a, R.id.unit1_select, "Стакан (стак.)");
        chooseUnit(a, R.id.unit2_select, "Миллилитр (мл)");
        click(form(a, R.id.unit1));
        type(a, "2");
        // 2 Стакан of Вода give 480 ml, and the conversion is saved as one entry.
        assertEquals("480", a.viewAnswer2.getText().toString());
        assertEquals(1, a.sAdapter.getCount());
        assertEquals(Arrays.asList("Вода", "Стакан (стак.)", "2", "Миллилитр (мл)", "480"), saved(a, 0));

        type(a, "0");
        // Editing the amount updates that same saved entry, now 20 Стакан and 4 800 ml, rather
        // than adding a new one.
        assertEquals(1, a.sAdapter.getCount());
        assertEquals(Arrays.asList("Вода", "Стакан (стак.)", "20", "Миллилитр (мл)", "4 800"), saved(a, 0));

        SQLiteDatabase sql = db().openDB("test");
        // Ages the saved row by 11000 in its dateadd column; the next edit then adds a new entry,
        // listed before the older one.
        sql.execSQL("UPDATE simple SET dateadd = dateadd - ?", new Object[]{11000});
        db().closeDB("test");
        type(a, "⌫");
        assertEquals(2, a.sAdapter.getCount());
        assertEquals("480", saved(a, 0).get(4));
        assertEquals("4 800", saved(a, 1).get(4));
    }

    @Test
    public void tappingASavedConversionRestoresIt() {
        ActivityKonverterSimple a = start(ActivityKonverterSimple.class);
        chooseIngredient(a, "Вода");
        chooseUnit(a, R.id.unit1_select, "Стакан (стак.)");
        chooseUnit(a, R.id.unit2_select, "Грамм (г)");
        click(form(a, R.id.unit1));
        type(a, "1");
        assertEquals("240", a.viewAnswer2.getText().toString());

        chooseIngredient(a, "Соль");
        // Changing the ingredient keeps the units and amount: one Стакан of Соль converts to 252
        // g.
        assertEquals("252", a.viewAnswer2.getText().toString());
        chooseUnit(a, R.id.unit2_select, "Килограмм (кг)");
        // Switching to kilograms shows 0.252 followed by the | mark.
        assertEquals("0.252|", a.viewAnswer2.getText().toString());

        ListView list = layOut((ListView) a.findViewById(R.id.listview));
        // The last list child is the oldest saved entry, the Вода conversion; tapping it restores
        // the ingredient, both units and the answer.
        click(list.getChildAt(list.getChildCount() - 1));
        assertEquals("Вода", text(a, R.id.ingrid_name));
        assertEquals("Стакан (стак.)", text(a, R.id.unit1_select));
        assertEquals("Грамм (г)", text(a, R.id.unit2_select));
        assertEquals("240", a.viewAnswer2.getText().toString());
    }
}
