/*
 * Exercises the three editors reached from the converter screens: one hides units, one reorders
 * them by dragging, and one edits unit abbreviations. Each test starts a converter screen and uses
 * openEditor to tap through the drawer and build the activity the converter asked for. It then
 * works the editor's views and calls accept to hand the editor's result intent back to the
 * converter. Finally it reads what the converter lists through rows. drag and touch feed down,
 * move and up events to the sortable list, so reordering goes through the list's own touch
 * handling.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.kylinaria.view.DragNDropListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unit visibility, unit order and abbreviation editors, opened from the drawer menus. */
public class UnitEditorsTest extends ScreenTester {

    /** Taps the drawer item of the converter screen and starts the editor it asks for. */
    static <T extends Activity> T openEditor(Activity converter, int item, Class<T> editor) {
        click(converter.findViewById(R.id.draweropen));
        click(converter.findViewById(item));
        ShadowActivity.IntentForResult asked = shadowOf(converter).getNextStartedActivityForResult();
        // Comparing the started intent's target with the expected editor class proves the drawer
        // item asked for that editor, not just any activity.
        assertEquals(editor.getName(), asked.intent.getComponent().getClassName());
        // The editor is built from the very intent the converter started, so any extras the
        // converter put in reach it; setup runs it through create, start and resume.
        T a = Robolectric.buildActivity(editor, asked.intent).setup().get();
        idle();
        return a;
    }

    /** Taps accept and hands the editor's result back to the converter screen. */
    static void accept(Activity editor, Activity converter) {
        click(editor.findViewById(R.id.accept));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not deliver results by itself, so receiveResult replays the editor's
        // result intent into the converter, matched to the request the converter made.
        shadowOf(converter).receiveResult(editor.getIntent(),
                Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
    }

    /**
     * Collects the texts of the laid-out list rows, then drops empty texts and the "≡" glyph,
     * leaving only unit names in on-screen order.
     */
    static List<String> rows(Activity a) {
        List<String> names = texts(layOut((ListView) a.findViewById(R.id.listview)));
        names.removeIf(s -> s.isEmpty() || s.equals("≡"));
        return names;
    }

    @Test
    public void hiddenUnitsLeaveTheConverter() {
        ActivityKonverter converter = start(ActivityKonverter.class, 16);
        ActivityKonverterVisibl a = openEditor(converter, R.id.visible, ActivityKonverterVisibl.class);
        // check_none and then check_all set every unit's visible flag one way and then the other,
        // so the taps below start with all units visible.
        click(a.findViewById(R.id.check_none));
        for (com.lordeza.kylinaria.myobject.Unit u : a.units) assertFalse(u.visible);
        click(a.findViewById(R.id.check_all));
        for (com.lordeza.kylinaria.myobject.Unit u : a.units) assertTrue(u.visible);

        ListView list = layOut((ListView) a.findViewById(R.id.listview));
        click(byText(list, "Килограмм (кг)"));
        // The list is laid out again before each lookup so it reflects the rows as they are after
        // the previous tap.
        click(byText(layOut(list), "Литр (л)"));
        // After its tap the litre row's text colour must be 0xff808080, which the editor uses to
        // mark a unit as hidden.
        assertEquals(0xff808080, ((TextView) byText(layOut(list), "Литр (л)")).getCurrentTextColor());
        accept(a, converter);

        List<String> shown = rows(converter);
        // With kilogram and litre hidden, 15 rows remain, and the visible_count label reads (2),
        // matching the two hidden units.
        assertEquals(15, shown.size());
        assertFalse(shown.contains("Килограмм (кг)") || shown.contains("Литр (л)"));
        assertEquals("(2)", ((TextView) converter.findViewById(R.id.visible_count)).getText().toString());
    }

    /**
     * Builds one MotionEvent with equal down and event times and no meta state, sends it through
     * the list's full touch dispatch, then recycles it back to the pool that MotionEvent.obtain
     * takes it from.
     */
    static void touch(DragNDropListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags from the row at from to the row at to, starting at x within the row. */
    static void drag(DragNDropListView list, float x, int from, int to) {
        layOut(list);
        View row = list.getChildAt(from);
        // The y position aims at the middle of a row using the source row's height for both rows,
        // which assumes rows of equal height.
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(to).getTop() + row.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(to).getTop() + row.getHeight() / 2f);
        idle();
    }

    @Test
    public void rowsDraggedByTheirHandleSetTheConverterOrder() {
        ActivityKonverter converter = start(ActivityKonverter.class, 16);
        ActivityKonverterSort a = openEditor(converter, R.id.sort, ActivityKonverterSort.class);
        DragNDropListView list = (DragNDropListView) a.findViewById(R.id.listview);
        List<String> before = rows(a);

        // A drag that starts at x 20 must leave the order unchanged, so only a drag that starts on
        // the handle may move a row.
        drag(list, 20, 0, 2);
        assertEquals(before, rows(a));

        View handle = layOut(list).getChildAt(0).findViewById(R.id.drag);
        // Dragging from the handle's horizontal centre moves row 0 to position 2, and rows 1 and 2
        // shift up: Килограмм, Грамм, Литр becomes Грамм, Литр, Килограмм.
        drag(list, handle.getLeft() + handle.getWidth() / 2f, 0, 2);
        assertEquals(Arrays.asList("Грамм (г)", "Литр (л)", "Килограмм (кг)"), rows(a).subList(0, 3));
        accept(a, converter);

        // After accept the converter follows the new order, and Децилитр keeps fourth place
        // because only the first three rows moved.
        assertEquals(Arrays.asList("Грамм (г)", "Литр (л)", "Килограмм (кг)", "Децилитр (дл)"),
                rows(converter).subList(0, 4));
    }

    @Test
    public void editedAbbreviationIsShownAndABlankOneRestoresTheUnitsOwn() {
        ActivityKonverterSimple simple = start(ActivityKonverterSimple.class);
        SimpleConverterTest.chooseIngredient(simple, "Вода");
        SimpleConverterTest.chooseUnit(simple, R.id.unit1_select, "Стакан (стак.)");

        ActivityKonverterSokrash a = openEditor(simple, R.id.sokrash, ActivityKonverterSokrash.class);
        assertEquals(View.GONE, a.findViewById(R.id.keyboard_block).getVisibility());
        click(byText(layOut((ListView) a.findViewById(R.id.listview)), "Стакан (стак.)"));
        // Picking a row splits its label into the bare unit name and the current abbreviation,
        // which goes into the edit field.
        assertEquals("Стакан", ((TextView) a.findViewById(R.id.name)).getText().toString());
        EditText edit = (EditText) a.findViewById(R.id.edit);
        assertEquals("стак.", edit.getText().toString());
        // The abbreviation is typed with spaces around it, and the row shown before accepting has
        // them trimmed: Стакан (чаш.).
        edit.setText(" чаш. ");
        byText(layOut((ListView) a.findViewById(R.id.listview)), "Стакан (чаш.)");
        accept(a, simple);
        // Accepting also updates the simple converter's selected unit label with the new
        // abbreviation.
        assertEquals("Стакан (чаш.)", SimpleConverterTest.text(simple, R.id.unit1_select));

        db().setSetting("sokrashen", "2");
        // Once the setting sokrashen is stored as 2, a freshly started converter must show the
        // override чаш. as a row text of its own.
        byText(layOut((ListView) start(ActivityKonverter.class, 58).findViewById(R.id.listview)), "чаш.");

        a = openEditor(simple, R.id.sokrash, ActivityKonverterSokrash.class);
        click(byText(layOut((ListView) a.findViewById(R.id.listview)), "Стакан (чаш.)"));
        ((EditText) a.findViewById(R.id.edit)).setText("  ");
        accept(a, simple);
        // Spaces only count as blank and clear the override, so a new converter shows the unit's
        // own стак. again.
        byText(layOut((ListView) start(ActivityKonverter.class, 58).findViewById(R.id.listview)), "стак.");
    }
}
