/*
 * Robolectric tests of the main screen, using the same portal replacement and stored-student
 * helpers as LoginTest. They cover the drawer header and its student profiles, the default avatar,
 * the terms dialog, back-button order, state across recreation, the drawer image loader, the
 * store-version update dialog, notification polling, and push token and message handling.
 * Preferences are written and read directly in the app's preference file. Dialogs are found among
 * those Robolectric recorded as shown. Every test except the image-loader one first stores a
 * student.
 */
package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.NotificationDbHandler;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.common.CustomApplication;
import com.zalvaro.nijsolsmp.pgs.fragment.AttendanceFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.HomeFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ProfileFragment;
import com.zalvaro.nijsolsmp.pgs.gcm.MyFirebaseInstanceIDService;
import com.zalvaro.nijsolsmp.pgs.gcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends PortalTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void pref(String key, String value) {
        // commit is synchronous, so the value is on disk before the next activity is built.
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static String pref(String key) {
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(key, null);
    }

    /** The shown alert dialog with that title, null when none shows. */
    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches by title text and requires the dialog to still be showing, so a dismissed
            // dialog with the same title is not returned.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static Object current(MainActivity main) {
        // Returns the fragment currently in the content container, which tells which drawer screen
        // is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets the drawer's slide run to its end: it moves only while the window draws. */
    private static void settle(MainActivity main) {
        // Forty steps of 50 ms give two seconds of looper time. Each step is followed by a
        // software draw into an off-screen 480 by 800 bitmap.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void mainScreenShowsDrawerWithStudentsHeaderPhotoAndHome() throws Exception {
        storeStudent(0);
        MainActivity main = startMain();
        AccountHeader header = LoginTest.header(main);
        // With one stored student the header holds two profiles: that student and the Add Account
        // entry.
        assertEquals(2, header.getProfiles().size());
        assertEquals("Asha Patel", header.getActiveProfile().getName().toString());
        assertEquals(Arrays.asList("Asha Patel", "Roll No : 7"), texts(MainActivity.result.getHeader()));
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.profile_image)).getDrawable());
        assertTrue(current(main) instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        // Without a stored terms answer, no terms dialog is expected.
        assertNull(dialog("Terms And Conditions"));
    }

    @Test
    public void studentWithoutPhotoGetsTheDefaultAvatarOnSwitchInProfileAndAtStart() throws Exception {
        // Blanks the second student's photo in the portal data before storing that student, so
        // switching to them exercises the empty-photo path.
        portal.data.getJSONArray("students").getJSONObject(1).put("stdPhoto", "");
        storeStudent(1);
        storeStudent(0);
        MainActivity main = startMain();
        android.widget.ImageView header = (android.widget.ImageView) main.findViewById(R.id.profile_image);
        LoginTest.header(main).toggleSelectionList(main);
        portal.requests.clear();
        LoginTest.row("Roll No : 12").performClick();
        // Checked right after the click, before the login reply arrives: the header falls back to
        // the avm drawable at once.
        assertEquals(R.drawable.avm, shadowOf(header.getDrawable()).getCreatedFromResId());
        waitFor(() -> acts(portal).contains("login") && "102".equals(ConstantData.studentid));

        // Position 5 opens the profile screen, as the cast below requires.
        MainActivity.result.setSelection(5, true);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView profile = (android.widget.ImageView) ((ProfileFragment) current(main)).getView().findViewById(R.id.profile_image);
        assertNotNull(profile.getDrawable());

        // A second start, with the photo-less student now active, must still show a header image.
        header = (android.widget.ImageView) startMain().findViewById(R.id.profile_image);
        assertNotNull(header.getDrawable());
    }

    @Test
    public void termsDialogAcceptKeepsAndDeclineClearsStudents() throws Exception {
        storeStudent(0);
        // A stored Decline makes the terms dialog show at start.
        pref("terms_and_conditions", "Decline");
        MainActivity main = startMain();
        dialog("Terms And Conditions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Accept", pref("terms_and_conditions"));
        assertFalse(main.isFinishing());

        pref("terms_and_conditions", "Decline");
        main = startMain();
        dialog("Terms And Conditions").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining wipes all stored students, finishes the screen and opens Login.
        assertEquals(0, new UserDbHandler(main).getRowCount());
        assertTrue(main.isFinishing());
        follow(main, Login.class);
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenLeaves() throws Exception {
        storeStudent(0);
        MainActivity main = startMain();
        MainActivity.result.setSelection(5, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof ProfileFragment);

        MainActivity.result.openDrawer();
        settle(main);
        assertTrue(MainActivity.result.isDrawerOpen());
        // Back first closes an open drawer without changing the fragment.
        main.onBackPressed();
        settle(main);
        assertFalse(MainActivity.result.isDrawerOpen());
        assertTrue(current(main) instanceof ProfileFragment);

        // With the drawer closed, back from a screen other than Home returns to Home instead of
        // leaving.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // From Home, back starts the launcher's home intent and finishes, rather than only
        // finishing.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerAndHeaderStateSurviveRecreation() throws Exception {
        storeStudent(0);
        storeStudent(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The start-up login request must reach the portal before the drawer is driven.
        waitFor(() -> acts(portal).contains("login"));
        MainActivity.result.setSelection(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Profile 101 is made active and selection 2 is chosen, so the restored activity can be
        // checked for both.
        LoginTest.header(controller.get()).setActiveProfile(101);

        Bundle state = new Bundle();
        // Saves state through the controller and tears the activity down. The new activity is then
        // set up from that bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MainActivity.result.getCurrentSelection());
        assertEquals(101, LoginTest.header(again).getActiveProfile().getIdentifier());
        // Selection 2 maps to the attendance screen, checked here through the restored fragment.
        assertTrue(current(again) instanceof AttendanceFragment);
    }

    @Test
    public void drawerImagesLoadThroughTheAppsLoaderWithItsPlaceholders() {
        DrawerImageLoader.IDrawerImageLoader loader = DrawerImageLoader.getInstance().getImageLoader();
        // The installed loader must be a nested class of CustomApplication, which shows the
        // application class registered it.
        assertEquals(CustomApplication.class, loader.getClass().getEnclosingClass());
        // This is 56 dp in pixels at the test display density, for example 56 at density 1.0 or 84
        // at 1.5 after rounding.
        int size56dp = Math.round(56 * app().getResources().getDisplayMetrics().density);
        assertEquals(size56dp, loader.placeholder(app(), DrawerImageLoader.Tags.ACCOUNT_HEADER.name()).getIntrinsicWidth());
        assertEquals(size56dp, loader.placeholder(app(), "customUrlItem").getIntrinsicWidth());
        assertNotNull(loader.placeholder(app(), DrawerImageLoader.Tags.PROFILE.name()));
    }

    @Test
    public void updateDialogShowsOnlyWhenStoreVersionDiffers() throws Exception {
        storeStudent(0);
        startMain();
        assertNull(dialog("A new update is available"));

        // Setting the store listing's Current Version to 1.1 makes it differ from the app's
        // version, so a fresh start should offer the update.
        portal.data.getJSONObject("store").getJSONObject("com.zalvaro.nijsolsmp.pgs").put("Current Version", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog("A new update is available") != null);
        dialog("A new update is available").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the store page through its market URI for this package.
        assertEquals("market://details?id=com.zalvaro.nijsolsmp.pgs", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void pollingStoresNewNotificationsAndPostsThemOnce() throws Exception {
        storeStudent(0);
        ActivityController<MainActivity> controller = startMainController();
        MainActivity main = controller.get();
        NotificationDbHandler ndb = new NotificationDbHandler(main);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A short idle lets the first poll start. The wait then requires three stored rows and two
        // posted notifications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> ndb.getRowCount() == 3 && shadowOf(nm).getAllNotifications().size() == 2);

        // Notification 1 groups two messages as inbox lines, while notification 0 carries a single
        // text.
        Notification both = shadowOf(nm).getNotification(1);
        List<CharSequence> lines = Arrays.asList(both.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(Arrays.asList("Bring your geometry box", "Unit test on Monday"), lines.subList(0, 2).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        assertEquals("School is closed on Friday", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        nm.cancelAll();
        portal.requests.clear();
        // Two minutes of looper time trigger another poll. The same notifications come back, and
        // the unchanged row count and empty notification list show they are neither stored nor
        // posted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> acts(portal).containsAll(Arrays.asList("getNotificationStudent", "getNotificationCommon")));
        // A real sleep gives the background reply time to arrive before the main looper drains its
        // result.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ndb.getRowCount());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // After the activity is destroyed, advancing time must cause no further polling.
        controller.pause().stop().destroy();
        portal.requests.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(200);
        assertFalse(acts(portal).contains("getNotificationStudent"));
    }

    @Test
    public void pushTokenIsSentAtStartAndWhenRefreshed() throws Exception {
        storeStudent(0);
        pref("FCMtoken", "saved-token");
        startMain();
        waitFor(() -> "saved-token".equals(portal.fcmTokens.get("101")));

        // Refreshing the token must store the current instance token in preferences and send it
        // for student 101.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, pref("FCMtoken"));
        waitFor(() -> token.equals(portal.fcmTokens.get("101")));
    }

    @Test
    public void pushReceivedWhileInFrontShowsToast() throws Exception {
        storeStudent(0);
        startMain();
        // A push with no payload is relayed as the local broadcast, and with the main screen in
        // front it shows the receipt toast.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notification is received!", ShadowToast.getTextOfLatestToast());
    }
}
