/*
 * Runs the app in Robolectric the way the launcher starts it, against the seeded backend, and
 * reports what the first screen shows. launch takes the start activity from the package manager's
 * launch intent instead of naming a class, and builds it through setup. It then prints every
 * visible text in the window's view tree through printTexts and saves a 480×800 PNG through
 * AppTestSupport.
 */
package com.tellefen.airepairservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): starts the backend replacement, launches the app as the launcher
 * does, prints the texts on its screen and saves target/screens/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppTestSupport.startBackend();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component. asSubclass fails at once if that
        // class is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // product_url is read only for this message. When it is unset, the line says "the default
        // backend".
        System.out.println("Started " + start.getSimpleName() + " against " + System.getProperty("product_url", "the default backend"));
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Screen saved to " + AppTestSupport.savePng(activity, "launch").getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE cuts off its whole subtree, so nothing under a hidden
        // container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint in brackets. A view with neither text nor hint
            // yields "[null]", which the next check drops. For example, an empty phone field with
            // hint H prints "  [H]".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
