/*
 * Resolves which activity the manifest marks as MAIN/LAUNCHER for this package, starts it under
 * Robolectric with the intent a launcher would send, and prints the visible view tree of its
 * window as an indented outline.
 */
package com.lordeza.kylinaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher would: resolves the MAIN/LAUNCHER activity
 * from the manifest, starts it and prints what its screen shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match and throws when no launcher activity is declared.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.name);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Idling the main looper runs posted work, so the printed screen reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + info.name + " (" + app.getText(info.applicationInfo.labelRes) + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button is checked before TextView because Button extends TextView; buttons print in
        // brackets, images as a placeholder.
        if (view instanceof Button) System.out.println(indent + "[" + ((Button) view).getText() + "]");
        else if (view instanceof TextView) System.out.println(indent + ((TextView) view).getText());
        else if (view instanceof ImageView) System.out.println(indent + "(picture)");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
