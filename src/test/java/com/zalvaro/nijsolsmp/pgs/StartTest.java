package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class StartTest extends PortalTestBase {

    @Test
    public void splashEmptiesTempFolderThenOpensLoginWithoutStudent() throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory() + "/nijsolsmp/temp");
        temp.mkdirs();
        assertTrue(new File(temp, "old.jpg").createNewFile());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(0, temp.list().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(splash, Login.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainWithStudent() throws Exception {
        storeStudent(0);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = follow(splash, MainActivity.class);
        assertEquals("101", com.zalvaro.nijsolsmp.pgs.Data.ConstantData.studentid);
        assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("Attendance"));
    }
}
