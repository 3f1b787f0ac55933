/*
 * Boots the app under Robolectric the way the launcher would. It resolves the launcher activity
 * through the package manager, builds and sets it up, and prints its visible view tree. It then
 * advances the main looper three seconds and, if an activity was started, builds that one from the
 * same intent and prints it too. The output is a text dump of titles, field hints and values,
 * non-empty labels, and the class names of other widgets.
 */
package com.zalvaro.nijsolsmp.pgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's host here, not a test: launches the manifest's launcher activity with the
 * application class as Android does, against the school-portal replacement (stubs/portal), lets
 * Splash's 3 s pass and prints the screen that is showing. Run: mvn -B -q test -Dtest=AppHost
 */
public class AppHost extends PortalTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start, resume and visible, so the screen is
        // laid out before printing.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        print(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the first started activity is followed. A further navigation from that screen is
        // not printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are gone or invisible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (!(view instanceof TextView)) {
            System.out.println(indent + "<" + view.getClass().getSimpleName() + ">");
        }
    }
}
