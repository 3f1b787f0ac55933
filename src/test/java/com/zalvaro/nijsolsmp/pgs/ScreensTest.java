package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.NotificationDbHandler;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.fragment.AttendanceFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ChangePasswordFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.FeedbackFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.GalaryFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.HomeFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.HomeworkFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ImagePreviewFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ProfileFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.TestFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.TimeTableFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The drawer's screens, each opened through MainActivity's drawer.
 */
public class ScreensTest extends PortalTestBase {
    private MainActivity main;

    private MainActivity signedIn(int student) throws Exception {
        storeStudent(student);
        main = startMain();
        return main;
    }

    /** Selects the drawer entry and returns the screen it put in fragment_container. */
    private Fragment open(int identifier) {
        MainActivity.result.setSelection(identifier, true);
        shadowOf(Looper.getMainLooper()).idle();
        return current();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private List<String> rows(Fragment screen, int list, int count) throws Exception {
        LinearLayout rows = (LinearLayout) screen.getView().findViewById(list);
        waitFor(() -> rows.getChildCount() == count);
        return texts(rows);
    }

    @Test
    public void homeTilesOpenTheirEntriesAndHomeResyncsTheStudent() throws Exception {
        signedIn(0);
        Map<String, String> sync = last("login");
        assertEquals(Arrays.asList("S101", "rose101", "yes"), Arrays.asList(sync.get("params[studentid]"), sync.get("params[studentpass]"), sync.get("params[sync]")));
        assertEquals("S101", ConstantData.studentuserid);

        Class<?>[] opened = {AttendanceFragment.class, HomeworkFragment.class, TestFragment.class, ProfileFragment.class, FeedbackFragment.class, TimeTableFragment.class};
        for (int i = 0; i < opened.length; i++) {
            GridView tiles = (GridView) open(1).getView().findViewById(R.id.homemenu_gridview);
            assertEquals(6, tiles.getAdapter().getCount());
            tiles.getAdapter().getView(i, null, tiles).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(opened[i], current().getClass());
        }
    }

    @Test
    public void attendanceShowsDateAndStatusRows() throws Exception {
        signedIn(0);
        assertEquals(Arrays.asList("2026-12-14", "Present", "2026-12-15", "Absent", "2026-12-16", "Present"), rows(open(2), R.id.attendancelist, 3));
        assertEquals("101", last("getAttendance").get("params[studentid]"));
    }

    @Test
    public void homeworkShowsRowsAndAnErrorAnswerShowsItsMessage() throws Exception {
        signedIn(0);
        assertEquals(Arrays.asList("Mathematics", "Exercise 4.2, questions 1 to 10", "2026-12-15", "Science", "Draw the water cycle", "2026-12-16"),
                rows(open(3), R.id.homeworklist, 2));

        signedIn(1);
        Fragment screen = open(3);
        waitFor(() -> "No homework found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) screen.getView().findViewById(R.id.homeworklist)).getChildCount());
    }

    @Test
    public void testsShowMarksAndTheSpecialMarkCodes() throws Exception {
        signedIn(0);
        List<String> rows = rows(open(4), R.id.testlist, 4);
        assertEquals(Arrays.asList("2026-11-20", "Mathematics", "Fractions", "18/25"), rows.subList(0, 4));
        assertEquals(Arrays.asList("00", "Absent", "Copy Case"), Arrays.asList(rows.get(7), rows.get(11), rows.get(15)));
    }

    @Test
    public void timetableRequestsBothImagesAndOpensThePreview() throws Exception {
        signedIn(0);
        Fragment screen = open(7);
        waitFor(() -> screen.getView().findViewById(R.id.lecturetime).hasOnClickListeners() && screen.getView().findViewById(R.id.examtime).hasOnClickListeners());
        for (String type : new String[]{"1", "2"}) {
            boolean asked = false;
            for (Map<String, String> r : portal.requests) {
                asked |= "getLectureAndExamTimeTable".equals(r.get("act")) && type.equals(r.get("params[type]"))
                        && "8".equals(r.get("params[standardid]")) && "A".equals(r.get("params[classid]"));
            }
            assertTrue("type " + type, asked);
        }
        screen.getView().findViewById(R.id.lecturetime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(portal.base() + "img/lecture-8A.png"), Arrays.asList(current().getArguments().getStringArray("imglist")));
        assertEquals(7, ConstantData.imagepreview);

        signedIn(1);
        open(7);
        waitFor(() -> "Time table is not available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheStoredStudent() throws Exception {
        signedIn(0);
        View screen = open(5).getView();
        assertEquals("Asha Patel", texts(screen.findViewById(R.id.studentname)).get(0));
        List<String> general = texts(screen.findViewById(R.id.generallist));
        assertEquals(Arrays.asList("Father Name", "Mahesh Patel"), general.subList(4, 6));
        assertEquals(Arrays.asList("Gr No", "G-2201", "Roll No", "7", "Standard", "8", "Class", "A"), texts(screen.findViewById(R.id.studentlist)));
    }

    @Test
    public void galleryShowsAlbumsAndAnImageOpensInPreviewUntilBack() throws Exception {
        signedIn(0);
        Fragment screen = open(8);
        LinearLayout albums = (LinearLayout) screen.getView().findViewById(R.id.galarymain);
        waitFor(() -> albums.getChildCount() == 4);
        assertEquals(Arrays.asList("Annual Day", "Sports Day"), Arrays.asList(texts(albums.getChildAt(0)).get(0), texts(albums.getChildAt(2)).get(0)));
        GridView annual = (GridView) albums.getChildAt(1);
        assertEquals(3, annual.getAdapter().getCount());
        assertEquals(2, ((GridView) albums.getChildAt(3)).getAdapter().getCount());

        annual.performItemClick(annual.getAdapter().getView(1, null, annual), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof ImagePreviewFragment);
        ViewPager pager = (ViewPager) current().getView().findViewById(R.id.imagepager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        // the drawer shows itself on the first launch; tapping an entry would have closed it
        MainActivity.result.getDrawerLayout().closeDrawer(MainActivity.result.getSlider(), false);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof GalaryFragment);
        assertEquals(0, ConstantData.imagepreview);
    }

    @Test
    public void aboutAndContactShowTheirPagesInTheWebView() throws Exception {
        signedIn(0);
        int[][] pages = {{9, R.id.aboutwebview}, {10, R.id.contactwebview}};
        for (int[] page : pages) {
            WebView web = (WebView) open(page[0]).getView().findViewById(page[1]);
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(page[0] == 9 ? "<h2>About Us</h2>" : "<h2>Contact Us</h2>"));
        }
    }

    @Test
    public void changePasswordChecksFieldsThenChangesItOnTheServer() throws Exception {
        signedIn(0);
        View screen = open(11).getView();
        EditText newpass = (EditText) screen.findViewById(R.id.newpassword);
        EditText confirm = (EditText) screen.findViewById(R.id.confirmpassword);
        newpass.setText("tulip101");
        confirm.setText("tulip");
        screen.findViewById(R.id.changepass_button).performClick();
        assertEquals("Password is not match", confirm.getError().toString());
        assertNull(last("resetpassword"));

        confirm.setText("tulip101");
        screen.findViewById(R.id.changepass_button).performClick();
        waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("tulip101", portal.data.getJSONArray("students").getJSONObject(0).getString("stdPass"));
        assertFalse(last("resetpassword").get("query").contains("tulip101"));
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void feedbackChecksTheCommentSendsItAsTypedAndClears() throws Exception {
        signedIn(0);
        View screen = open(6).getView();
        EditText comment = (EditText) screen.findViewById(R.id.feedbackcomment);
        screen.findViewById(R.id.feedback_button).performClick();
        assertEquals("This field is required", comment.getError().toString());
        assertNull(last("insertfeedback"));

        comment.setText("a b&c");
        screen.findViewById(R.id.feedback_button).performClick();
        waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("a b&c"), portal.feedback.get("101"));
        assertEquals("", comment.getText().toString());
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void notificationsListStoredOnesAndMarkThemRead() throws Exception {
        NotificationView signedOut = Robolectric.buildActivity(NotificationView.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        follow(signedOut, Login.class);

        signedIn(0);
        NotificationDbHandler ndb = new NotificationDbHandler(main);
        ndb.addNotification(new String[]{"11", "homework", "Mathematics", "Bring your geometry box", "2026-12-15", "n"});
        ndb.addNotification(new String[]{"12", "exam", "Unit test", "Unit test on Monday", "2026-12-16", "n"});
        MainActivity.result.setSelection(13, true);
        NotificationView view = follow(main, NotificationView.class);
        assertEquals(Arrays.asList("Unit test", "Unit test on Monday", "2026-12-16", "Mathematics", "Bring your geometry box", "2026-12-15"),
                texts(view.findViewById(R.id.notificationlist)));
        waitFor(() -> new HashSet<>(Arrays.asList("11", "12")).equals(portal.read.get("101")));
    }

    @Test
    public void signOutClearsStudentsAndNotificationsAndOpensLogin() throws Exception {
        signedIn(0);
        new NotificationDbHandler(main).addNotification(new String[]{"11", "homework", "Mathematics", "Bring your geometry box", "2026-12-15", "n"});
        MainActivity.result.setSelection(12, true);
        assertEquals(0, new UserDbHandler(main).getRowCount());
        assertEquals(0, new NotificationDbHandler(main).getRowCount());
        assertEquals("0", ConstantData.studentid);
        follow(main, Login.class);
    }

    @Test
    public void leavingAScreenWhileItLoadsClosesItsDialogAndDropsTheAnswer() throws Exception {
        storeStudent(0);
        Object[][] screens = {{2, "getAttendance"}, {3, "getHomework"}, {4, "getTestDetails"}, {7, "getLectureAndExamTimeTable"},
                {8, "photogalary"}, {9, "cmspage"}, {10, "cmspage"}, {6, "insertfeedback"}, {11, "resetpassword"}};
        for (Object[] screen : screens) {
            ActivityController<MainActivity> controller = startMainController();
            main = controller.get();
            PausedExecutorService held = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(held);
            View view = open((Integer) screen[0]).getView();
            if (screen[1].equals("insertfeedback")) {
                ((EditText) view.findViewById(R.id.feedbackcomment)).setText("Good");
                view.findViewById(R.id.feedback_button).performClick();
            } else if (screen[1].equals("resetpassword")) {
                ((EditText) view.findViewById(R.id.newpassword)).setText("rose101");
                ((EditText) view.findViewById(R.id.confirmpassword)).setText("rose101");
                view.findViewById(R.id.changepass_button).performClick();
            }
            Dialog loading = ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
            assertFalse(screen[1].toString(), loading.isShowing());
            held.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void withoutConnectionAScreenSendsNothingAndSaysSo() throws Exception {
        signedIn(0);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open(2);
        assertEquals(ConstantData.CREDENTIAL_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(last("getAttendance"));

        shadowOf(cm).setActiveNetworkInfo(network);
        rows(open(2), R.id.attendancelist, 3);
    }
}
