/*
 * Drives the ingredient list and the converter screen through their views. It covers view-count
 * ordering, search, both button layouts, live conversion on the app's keyboard, the rounding and
 * abbreviation settings, favourites and unit search. Helpers find a unit's row by its name text
 * and read the answer field beside it, after laying the list out so every row exists as a child
 * view.
 */
package com.lordeza.kylinaria;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ingredient list and converter. */
public class ConverterScreensTest extends ScreenTester {

    static ListView list(android.app.Activity a) {
        return layOut((ListView) a.findViewById(R.id.listview));
    }

    static void search(android.app.Activity a, String text) {
        // Opens the search bar first, then sets the filter text; idle lets the posted filtering
        // finish before rows are read.
        click(a.findViewById(R.id.find_show));
        ((EditText) a.findViewById(R.id.find_edit)).setText(text);
        idle();
    }

    /** The answer field beside the row that names this unit. */
    static String answer(ActivityKonverter a, String unit) {
        View name = byText(list(a), unit);
        // The answer is the second child of the row holding the name, so this relies on name at
        // index 0 and answer at index 1.
        return ((TextView) ((ViewGroup) name.getParent()).getChildAt(1)).getText().toString();
    }

    static void pick(ActivityKonverter a, String unit) {
        click((View) byText(list(a), unit).getParent());
    }

    @Test
    public void listShowsAllIngredientsMostViewedFirstAndSearchNarrowsIt() {
        // Opening 146 twice and 16 once gives them view counts, so the list below is expected to
        // start with Соль and then Вода, ahead of the rest.
        start(ActivityKonverter.class, 146);
        start(ActivityKonverter.class, 146);
        start(ActivityKonverter.class, 16);
        ActivityNapravlenie a = start(ActivityNapravlenie.class);

        List<String> names = texts(list(a));
        assertEquals(185, names.size());
        assertEquals("Соль", names.get(0));
        assertEquals("Вода", names.get(1));
        assertEquals("Абрикосы сушёные", names.get(2));

        search(a, "МУКА");
        names = texts(list(a));
        assertEquals(16, names.size());
        for (String n : names) assertTrue(n, n.toLowerCase().contains("мука"));

        click(a.findViewById(R.id.find_close));
        assertEquals(185, texts(list(a)).size());

        click((View) byText(list(a), "Вода").getParent());
        Intent next = nextStarted(a);
        assertEquals(ActivityKonverter.class.getName(), next.getComponent().getClassName());
        assertEquals(16, next.getIntExtra("napravlenie", -1));
    }

    @Test
    public void bothLineModesLayOutTheRows() {
        ListView byWidth = list(start(ActivityNapravlenie.class));
        int rows = byWidth.getAdapter().getCount();
        // By-width mode packs up to six buttons per row, so 185 names need more than 185 / 6 = 30
        // rows and fewer than 185. Each row must fit the 1080 px width unless it holds a single
        // name.
        assertTrue(rows > 185 / 6 && rows < 185);
        for (int i = 0; i < byWidth.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) byWidth.getChildAt(i);
            int width = 0;
            for (int s = 0; s < 6; s++) if (row.getChildAt(s).getVisibility() != View.GONE) width += row.getChildAt(s).getLayoutParams().width;
            assertTrue(texts(row).size() == 1 || width <= 1080);
        }

        db().setSetting("mode_line", "2");
        db().setSetting("orient_ver", "4");
        ListView cols = list(start(ActivityNapravlenie.class));
        // Column mode with 4 columns: 185 = 46 × 4 + 1, so 47 rows, the last holding one name.
        assertEquals(47, cols.getAdapter().getCount());
        assertEquals(4, texts(cols.getChildAt(0)).size());
        assertEquals(1, texts(cols.getChildAt(46)).size());
    }

    @Test
    public void typingOneUnitFillsEveryOther() {
        ActivityKonverter a = start(ActivityKonverter.class, 16);
        assertEquals("Вода", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.keyboard_block).getVisibility());

        pick(a, "Стакан (стак.)");
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard_block).getVisibility());
        type(a, "12");
        // 12 Стакан give 2 880 ml, 240 ml each; thousands are grouped with a space.
        assertEquals("2 880", answer(a, "Миллилитр (мл)"));
        type(a, "⌫");
        // After backspace the entered field shows 1 followed by the | mark, and every other unit
        // recomputes for one Стакан.
        assertEquals("1|", answer(a, "Стакан (стак.)"));
        assertEquals("240", answer(a, "Миллилитр (мл)"));
        assertEquals("240", answer(a, "Грамм (г)"));
        assertEquals("16", answer(a, "Столовая ложка (ст. л.)"));

        type(a, "C");
        assertEquals("", answer(a, "Миллилитр (мл)"));

        pick(a, "Британская пинта (UK pt)");
        type(a, "1");
        assertEquals("20", answer(a, "Британская жидкая унция (UK fl oz)"));
        // With the default 4 decimals, 568.2613 shows as 568.261 3, so fraction digits are grouped
        // in threes as well.
        assertEquals("568.261 3", answer(a, "Миллилитр (мл)"));
    }

    @Test
    public void roundingAndAbbreviationSettingsChangeWhatIsShown() {
        db().setSetting("round", "2");
        db().setSetting("sokrashen", "2");
        ActivityKonverter a = start(ActivityKonverter.class, 16);
        // sokrashen 2 shows abbreviations only, so rows are found by lb and г; round 2 cuts
        // 453.59237 g to two decimals.
        pick(a, "lb");
        type(a, "1");
        assertEquals("453.59", answer(a, "г"));

        db().setSetting("sokrashen", "0");
        a = start(ActivityKonverter.class, 16);
        // byText throws when nothing matches, so this line alone asserts that the full name
        // appears with sokrashen 0.
        byText(list(a), "Фунт");
    }

    @Test
    public void favouriteButtonAddsAndRemoves() {
        ActivityKonverter a = start(ActivityKonverter.class, 16);
        assertEquals(View.GONE, a.findViewById(R.id.favorite_dell).getVisibility());
        click(a.findViewById(R.id.favorite_add));
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
        assertTrue(db().isFav(16));
        assertEquals(View.GONE, a.findViewById(R.id.favorite_add).getVisibility());

        click(a.findViewById(R.id.favorite_dell));
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
        assertTrue(!db().isFav(16));
        assertEquals(View.VISIBLE, a.findViewById(R.id.favorite_add).getVisibility());
    }

    @Test
    public void searchAmongUnitsAndUnknownIngredient() {
        ActivityKonverter a = start(ActivityKonverter.class, 16);
        search(a, "пинта");
        List<String> rows = texts(list(a));
        // Empty answer fields are text views too, so they are dropped before the matching rows are
        // counted.
        rows.removeIf(String::isEmpty);
        assertEquals(3, rows.size());
        assertTrue(rows.contains("Британская пинта (UK pt)"));
        search(a, "fl oz");
        rows = texts(list(a));
        rows.removeIf(String::isEmpty);
        assertEquals(2, rows.size());

        // An id with no ingredient and a missing extra both make the converter finish at once.
        assertTrue(start(ActivityKonverter.class, 94).isFinishing());
        assertTrue(start(ActivityKonverter.class, -1).isFinishing());
    }
}
