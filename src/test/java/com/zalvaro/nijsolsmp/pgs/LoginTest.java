/*
 * Robolectric tests of the sign-in screen against the portal replacement from PortalTestBase. They
 * cover a good sign-in, a refused one, required-field checks, the forgotten-password reply for
 * known and unknown ids, and adding a second student from the drawer and switching back. Tests
 * wait for background replies with waitFor, then check the local database, shared preferences,
 * ConstantData, toasts and the requests the portal recorded. MainActivityTest also uses the row
 * and header helpers.
 */
package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mikepenz.materialdrawer.AccountHeader;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTestBase {

    /**
     * Builds and sets up a fresh Login activity, then types into both fields without pressing
     * anything.
     */
    private Login typed(String id, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.studentid)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        return login;
    }

    private SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresStudentSavesIdsAndOpensMain() throws Exception {
        Login login = typed("S101", "rose101");
        login.findViewById(R.id.sign_in_button).performClick();
        // Polls until the activity has queued its next start, which happens only after onSuccess
        // has stored the student.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("Asha", new UserDbHandler(login).getStudentById(101).get("stdStudentName"));
        assertEquals("101", prefs(login).getString("studentid", ""));
        assertEquals("S101", prefs(login).getString("studentuserid", ""));
        assertEquals("S101", ConstantData.studentuserid);
        // The password must not travel in the request's query string.
        assertFalse(last("login").get("query").contains("rose101"));
        assertTrue(login.isFinishing());
        follow(login, MainActivity.class);
    }

    @Test
    public void refusedSignInShowsServerErrorAndStoresNothing() throws Exception {
        // The portal refuses this pair. The test expects its error_msg as a toast, with no stored
        // row and no navigation.
        Login login = typed("S101", "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "Invalid student id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new UserDbHandler(login).getRowCount());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowFieldErrorAndSendNothing() {
        Login login = typed("", "rose101");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.studentid)).getError().toString());

        ((EditText) login.findViewById(R.id.studentid)).setText("S101");
        ((EditText) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.sign_in_button).performClick();
        // Errors are reset on every attempt, so the earlier id error is gone once only the
        // password is empty.
        assertEquals(null, ((EditText) login.findViewById(R.id.studentid)).getError());
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.password)).getError().toString());

        ((EditText) login.findViewById(R.id.studentid)).setText("");
        login.findViewById(R.id.forgot_password_button).performClick();
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.studentid)).getError().toString());
        // Validation failures return before any request, so across all three attempts the portal
        // recorded nothing.
        assertTrue(portal.requests.isEmpty());
    }

    @Test
    public void forgotPasswordShowsServerReplyForKnownAndUnknownId() throws Exception {
        Login login = typed("S102", "");
        login.findViewById(R.id.forgot_password_button).performClick();
        waitFor(() -> "Your password has been sent to 9000000102".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.studentid)).setText("S999");
        login.findViewById(R.id.forgot_password_button).performClick();
        waitFor(() -> "Student id not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addAccountThenSwitchStudentInHeader() throws Exception {
        // With one stored student MainActivity opens directly, and its account list includes an
        // Add Account row.
        storeStudent(0);
        MainActivity main = startMain();
        AccountHeader header = header(main);
        header.toggleSelectionList(main);
        row("Add Account").performClick();
        Login login = follow(main, Login.class);

        ((EditText) login.findViewById(R.id.studentid)).setText("S102");
        ((EditText) login.findViewById(R.id.password)).setText("oak102");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Cleared so the assertions below see only the requests made by the new MainActivity.
        portal.requests.clear();
        MainActivity second = follow(login, MainActivity.class);
        waitFor(() -> acts(portal).contains("login"));
        header = header(second);
        // The header holds both students plus the Add Account entry, and the newly signed-in
        // student is the active one.
        assertEquals(3, header.getProfiles().size());
        assertEquals("Ravi Shah", header.getActiveProfile().getName().toString());
        assertEquals("S102", last("login").get("params[studentid]"));

        portal.requests.clear();
        header.toggleSelectionList(second);
        // Choosing the first student's row switches both the process ids and the saved ids back to
        // 101/S101. It also triggers another login request for that id.
        row("Roll No : 7").performClick();
        assertEquals("101", ConstantData.studentid);
        assertEquals("S101", ConstantData.studentuserid);
        assertEquals("101", prefs(second).getString("studentid", ""));
        waitFor(() -> acts(portal).contains("login"));
        assertEquals("S101", last("login").get("params[studentid]"));
    }

    /** The drawer's row that shows the text. */
    static View row(String text) {
        // Drains pending main-thread work so the drawer list has laid out its rows before they are
        // searched. Only rows currently attached to the RecyclerView can be found, and a miss
        // fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = MainActivity.result.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    static AccountHeader header(MainActivity main) throws Exception {
        // headerResult is a private field of MainActivity, so it is read by reflection.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("headerResult");
        f.setAccessible(true);
        return (AccountHeader) f.get(main);
    }
}
