/*
 * Base for the screen tests. Before each test it clears the DbSetting and DbConvert singletons and
 * makes AsyncTasks run on the calling thread. Screens are then started with an optional
 * napravlenie extra, driven by clicks and key taps that each idle the main looper, and inspected
 * by walking visible views for their texts. Intents the app starts are read back one at a time
 * through nextStarted.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.database.DbSetting;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the screen tests: a fresh database per test, background tasks run in place,
 * and screens driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTester {

    @Before
    public void freshApp() throws Exception {
        // Both singletons keep the first Context; each test gets a new application and database.
        for (Class<?> c : new Class<?>[]{DbSetting.class, DbConvert.class}) {
            Field f = c.getDeclaredField("ourInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Tasks run synchronously, so their results are in place once the click or start that
        // launched them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static DbSetting db() {
        return DbSetting.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static Intent intent(Class<? extends Activity> screen, int napravlenie) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // -1 means no extra at all, which is how the unknown-ingredient case is tested.
        if (napravlenie != -1) i.putExtra("napravlenie", napravlenie);
        return i;
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> screen, int napravlenie) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent(screen, napravlenie)).setup();
        // setup runs create, start and resume; idle then runs the work those posted.
        idle();
        return c;
    }

    protected static <T extends Activity> T start(Class<T> screen, int napravlenie) {
        return controller(screen, napravlenie).get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, -1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        v.performClick();
        idle();
    }

    protected static Intent nextStarted(Activity a) {
        // Each call consumes one recorded intent and returns null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The visible views under root that show exactly this text; lists are laid out first. */
    protected static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    protected static View byText(View root, String text) {
        List<View> found = withText(root, text);
        // The message lists every visible text under root, to show what was there instead.
        if (found.isEmpty()) throw new AssertionError("no view shows \"" + text + "\": " + texts(root));
        // With several matches, the first in depth-first order is returned.
        return found.get(0);
    }

    protected static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    private static void collect(View v, String text, List<View> found) {
        // An invisible view hides its whole subtree, matching what a user could see.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text, found);
        }
    }

    /** Every visible text under root, in screen order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Order is depth-first pre-order by child index, so a row's texts come in layout order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** Lays the list out tall enough that every row is a child view. */
    protected static ListView layOut(ListView list) {
        // An exact height of 100000 px makes the ListView create a child for every row, not just a
        // screen's worth.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** Types on the app's own number keyboard of this screen. */
    protected static void type(Activity a, String keys) {
        View keyboard = a.findViewById(R.id.keyboard_block);
        assertNotNull(keyboard);
        for (char c : keys.toCharArray()) {
            Button key = null;
            // Only buttons count and the last match wins, so an answer field showing the same
            // digit is never tapped.
            for (View v : withText(keyboard, String.valueOf(c))) if (v instanceof Button) key = (Button) v;
            // Fails when the keyboard has no key for this character.
            assertNotNull("no key " + c, key);
            click(key);
        }
    }
}
