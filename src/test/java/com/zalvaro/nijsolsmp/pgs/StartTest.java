package com.zalvaro.nijsolsmp.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends PortalTestBase {

    @Test
    public void splashOpensLoginWithoutStudent() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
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
