/*
 * Covers the favourites screen and the settings screens. Favourites are added and removed with the
 * converter's buttons, then read from the favourites list. Settings are changed by tapping a row,
 * which opens a dialog tagged dlg1, and then tapping a variant. Stored values are checked on
 * DbSetting and again after a forced reload.
 */
package com.lordeza.kylinaria;

import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeza.kylinaria.database.DbSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourites and settings. */
public class FavoritesSettingsTest extends ScreenTester {

    static List<String> names(ActivityFavorite a) {
        return texts(layOut((ListView) a.findViewById(R.id.listview)));
    }

    @Test
    public void emptyFavouritesShowAHintThatOpensTheList() {
        ActivityFavorite a = start(ActivityFavorite.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.hint).getVisibility());
        // With no favourites the hint replaces the list and the search button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.find_show).getVisibility());
        click(a.findViewById(R.id.hint));
        assertEquals(ActivityNapravlenie.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void favouritesAddedInTheConverterAreListedSearchedAndRemoved() {
        click(start(ActivityKonverter.class, 16).findViewById(R.id.favorite_add));
        click(start(ActivityKonverter.class, 58).findViewById(R.id.favorite_add));
        ActivityController<ActivityFavorite> favorites = controller(ActivityFavorite.class, -1);
        ActivityFavorite a = favorites.get();
        assertEquals(View.GONE, a.findViewById(R.id.hint).getVisibility());
        // Ids 16 and 58 appear as Вода and Клюква.
        assertEquals(Arrays.asList("Вода", "Клюква"), names(a));

        click(a.findViewById(R.id.find_show));
        ((EditText) a.findViewById(R.id.find_edit)).setText("клю");
        idle();
        assertEquals(Arrays.asList("Клюква"), names(a));
        click((View) byText(a, "Клюква").getParent());
        assertEquals(58, nextStarted(a).getIntExtra("napravlenie", -1));

        // The favourite is removed while this screen is stopped; the restart must reload the list
        // for the last assertion to see one entry.
        favorites.pause().stop();
        click(start(ActivityKonverter.class, 58).findViewById(R.id.favorite_dell));
        favorites.restart().start().resume();
        idle();
        click(a.findViewById(R.id.find_close));
        assertEquals(Arrays.asList("Вода"), names(a));
    }

    static ViewGroup row(FragmentActivity a, String name) {
        // A settings row is the parent view of its title text.
        return (ViewGroup) byText(a.findViewById(R.id.mainlay), name).getParent();
    }

    static String current(FragmentActivity a, String name) {
        // Index 0 is the row title, index 1 its current value.
        return texts(row(a, name)).get(1);
    }

    /** Opens the row's dialog and taps the variant. */
    static void choose(FragmentActivity a, String setting, String variant) {
        click(row(a, setting));
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("dlg1");
        click(byText(dialog.getView(), variant));
    }

    @Test
    public void rowsShowTheirValuesAndAChoiceIsStored() throws Exception {
        ActivitySetting a = start(ActivitySetting.class);
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.mainlay);
        // Nine rows exist, but only seven are visible, each giving a title and a value: the two
        // column-count rows stay hidden in by-width mode.
        assertEquals(9, rows.getChildCount());
        assertEquals(Arrays.asList("Язык", "Русский", "Знаков после запятой", "4", "Отображение единиц",
                "Название и сокращение", "Тема", "Тёмная", "При запуске открывать", "Главное меню",
                "Расположение кнопок", "По ширине названий", "Показывать картинки", "Да"), texts(rows));

        choose(a, "Знаков после запятой", "10");
        assertEquals("10", current(a, "Знаков после запятой"));
        assertEquals(10, db().round);
        choose(a, "При запуске открывать", "Избранное");
        choose(a, "Показывать картинки", "Нет");
        assertFalse(db().showImg);

        choose(a, "Расположение кнопок", "Столбцами");
        assertEquals(View.VISIBLE, row(a, "Столбцов (вертикально)").getVisibility());
        choose(a, "Столбцов (горизонтально)", "5");
        // Setting 5 horizontal columns leaves the vertical count at 2.
        assertEquals("2", current(a, "Столбцов (вертикально)"));
        choose(a, "Расположение кнопок", "По ширине названий");
        // Back in by-width mode both column rows are hidden again, so no visible view carries
        // their titles.
        assertTrue(withText(rows, "Столбцов (вертикально)").isEmpty());
        assertTrue(withText(rows, "Столбцов (горизонтально)").isEmpty());

        // Clearing the singleton makes db() build a new DbSetting, so the values below are read
        // back from storage rather than from the instance that was just changed.
        Field instance = DbSetting.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DbSetting reloaded = db();
        assertEquals(10, reloaded.round);
        // Favourites as the start screen is stored as 2, and by-width mode as modeLine 1.
        assertEquals(2, reloaded.inOpen);
        assertEquals(5, reloaded.orientHor);
        assertEquals(1, reloaded.modeLine);
        assertFalse(reloaded.showImg);
        assertEquals("Избранное", current(start(ActivitySetting.class), "При запуске открывать"));
    }

    @Test
    public void bothSettingScreensOfferRoundingFourAndCloseADialogOpenWhenRebuilt() {
        // Both settings activities must behave the same; each pass ends by choosing 4 again so the
        // next pass starts from the default.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(ActivitySetting.class, SettingActivity.class)) {
            ActivityController<? extends FragmentActivity> settings = controller(screen, -1);
            assertEquals("4", current(settings.get(), "Знаков после запятой"));
            click(row(settings.get(), "Знаков после запятой"));
            // Recreating with the dialog open must leave no dlg1 fragment behind.
            settings.recreate();
            idle();
            FragmentActivity a = settings.get();
            assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("dlg1"));
            choose(a, "Знаков после запятой", "2");
            assertEquals("2", current(a, "Знаков после запятой"));
            assertEquals(2, db().round);
            choose(a, "Знаков после запятой", "4");
        }
    }

    @Test
    public void themeAndLanguageRestartTheScreenAndTheStartScreenOnce() {
        ActivityController<ActivityMain> main = controller(ActivityMain.class, -1);
        // The start screen is stopped so that it only sees the theme and language change when it
        // resumes.
        main.pause().stop();
        ActivitySetting a = start(ActivitySetting.class);
        choose(a, "Тема", "Светлая");
        // A theme change finishes the settings screen and starts it anew.
        assertTrue(a.isFinishing());
        assertEquals(ActivitySetting.class.getName(), nextStarted(a).getComponent().getClassName());
        ActivitySetting light = start(ActivitySetting.class);
        assertEquals("Светлая", current(light, "Тема"));
        TypedArray attrs = light.obtainStyledAttributes(new int[]{R.attr.k_btn_text});
        // The light theme maps the k_btn_text attribute to the light button style.
        assertEquals(R.style.s_btn_text_light, attrs.getResourceId(0, 0));
        attrs.recycle();

        // Choosing the language already in use still restarts the screen.
        choose(light, "Язык", "Русский");
        assertTrue(light.isFinishing());
        assertEquals(ActivitySetting.class.getName(), nextStarted(light).getComponent().getClassName());

        main.restart().start().resume();
        // On resume the old start screen finishes and starts a fresh ActivityMain. The fresh one
        // must not restart again, and the app's refreshApp flag ends up cleared.
        assertTrue(main.get().isFinishing());
        assertEquals(ActivityMain.class.getName(), nextStarted(main.get()).getComponent().getClassName());
        ActivityMain restarted = start(ActivityMain.class);
        assertFalse(restarted.isFinishing());
        assertFalse(((_Main) RuntimeEnvironment.getApplication()).refreshApp);
    }
}
