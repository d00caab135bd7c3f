/*
 * Checks the start screen: the activity the launcher intent opens, where each menu button leads,
 * the recent-ingredient row, the start-in setting that forwards at once, and the app switcher
 * dialog. Every check reads the next intent the activity recorded as started, which assertOpens
 * compares by class name.
 */
package com.lordeza.kylinaria;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Start screen and app switcher. */
public class MainScreenTest extends ScreenTester {

    static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launcherStartsMenuWhoseButtonsOpenTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertOpens(ActivityMain.class, launch);
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();

        // A fresh database has no recent ingredient, so the row is hidden and nothing is
        // forwarded.
        assertEquals(View.GONE, a.findViewById(R.id.last).getVisibility());
        assertNull(nextStarted(a));
        click(byText(a, "Ингредиенты"));
        assertOpens(ActivityNapravlenie.class, nextStarted(a));
        click(byText(a, "Простой режим"));
        assertOpens(ActivityKonverterSimple.class, nextStarted(a));
        click(byText(a, "Избранное"));
        assertOpens(ActivityFavorite.class, nextStarted(a));
        click(byText(a, "Настройки"));
        assertOpens(ActivitySetting.class, nextStarted(a));
    }

    @Test
    public void recentIngredientIsShownAndOpensTheConverter() {
        start(ActivityKonverter.class, 16);
        ActivityMain a = start(ActivityMain.class);

        // Opening ingredient 16 first makes it the recent one shown on the start screen.
        click((View) byText(a.findViewById(R.id.last), "Вода").getParent());
        Intent next = nextStarted(a);
        assertOpens(ActivityKonverter.class, next);
        assertEquals(16, next.getIntExtra("napravlenie", -1));
    }

    @Test
    public void startInSettingOpensTheChosenScreen() {
        start(ActivityKonverter.class, 58);
        // inopen 1 forwards to the converter for the last opened ingredient, here 58. Value 2
        // opens favourites, 3 the ingredient list, 4 the simple converter, and 0 stays on the
        // menu.
        db().setSetting("inopen", "1");
        Intent next = nextStarted(start(ActivityMain.class));
        assertOpens(ActivityKonverter.class, next);
        assertEquals(58, next.getIntExtra("napravlenie", -1));

        db().setSetting("inopen", "2");
        assertOpens(ActivityFavorite.class, nextStarted(start(ActivityMain.class)));
        db().setSetting("inopen", "3");
        assertOpens(ActivityNapravlenie.class, nextStarted(start(ActivityMain.class)));
        db().setSetting("inopen", "4");
        assertOpens(ActivityKonverterSimple.class, nextStarted(start(ActivityMain.class)));
        db().setSetting("inopen", "0");
        assertNull(nextStarted(start(ActivityMain.class)));
    }

    @Test
    public void appSwitcherOpensTheConverterOrTheStorePageOfTheOtherApp() {
        ActivityMain a = start(ActivityMain.class);
        click(a.findViewById(R.id.select_app));
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("dlg1");
        // byText throws when absent, so this asserts the converter entry is shown.
        byText(dialog.getView(), "Кулинарный конвертер");
        // The currency app is not installed here, so DialogSelectApp gets no launch intent and
        // starts the market page; the dialog is dismissed either way.
        click(byText(dialog.getView(), "Конвертер валют"));
        Intent next = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.lordeza.currency", next.getDataString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dlg1"));

        click(a.findViewById(R.id.select_app));
        dialog = a.getSupportFragmentManager().findFragmentByTag("dlg1");
        // The converter entry resolves to this app's own launch intent, which opens ActivityMain.
        click(dialog.getView().findViewById(R.id.konverter));
        assertOpens(ActivityMain.class, nextStarted(a));
    }
}
