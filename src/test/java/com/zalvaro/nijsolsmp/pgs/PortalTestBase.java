package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolportal.SchoolPortal;

/**
 * Starts the school-portal replacement for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected SchoolPortal portal;

    @Before
    public void startPortal() throws Exception {
        portal = SchoolPortal.start();
        ConstantData.url = portal.base() + "portal/android/index.php?act=";
        ConstantData.pgsurl = portal.base() + "android/index.php?act=";
        ConstantData.storeurl = portal.base() + "store/apps/details?id=";
        ConstantData.imagepreview = 0; // as in a new process
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Stores the data's student as a sign in does, with the terms already accepted. */
    protected void storeStudent(int index) throws Exception {
        JSONObject s = portal.data.getJSONArray("students").getJSONObject(index);
        String[] row = new String[UserDbHandler.STDCOLUMN.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = UserDbHandler.STDCOLUMN[i].equals("stdPhoto") && !s.getString("stdPhoto").isEmpty() ? portal.base() + s.getString("stdPhoto") : s.getString(UserDbHandler.STDCOLUMN[i]);
        }
        Context app = RuntimeEnvironment.getApplication();
        new UserDbHandler(app).addStudent(row);
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("studentid", s.getString("stdId")).putString("studentuserid", s.getString("stdUid"))
                .putString("terms_and_conditions", "Accept").commit();
    }

    /** MainActivity as the launcher's path starts it, once Home's re-sync and the update check are done. */
    protected MainActivity startMain() throws Exception {
        return startMainController().get();
    }

    protected ActivityController<MainActivity> startMainController() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> acts(portal).contains("login") && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The parameters of the last request with that act, null when none came. */
    protected Map<String, String> last(String act) {
        synchronized (portal.requests) {
            for (int i = portal.requests.size() - 1; i >= 0; i--) {
                if (act.equals(portal.requests.get(i).get("act"))) {
                    return portal.requests.get(i);
                }
            }
        }
        return null;
    }

    protected static List<String> acts(SchoolPortal portal) {
        List<String> out = new ArrayList<>();
        synchronized (portal.requests) {
            for (int i = 0; i < portal.requests.size(); i++) {
                out.add(portal.requests.get(i).get("act"));
            }
        }
        return out;
    }
}
