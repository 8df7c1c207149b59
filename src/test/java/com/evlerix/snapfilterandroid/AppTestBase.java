package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StubPlayStore;
import com.bumptech.glide.Glide;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Common setup of the app's tests: the stub server, the host's part of starting the app that
 * Robolectric leaves out (the manifest's Picasso provider), media the shadow player can "play",
 * fresh preferences and hand-over state, and real graphics (one sandbox for all: the server is one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    static final String EMAIL = "user@snapfilter.example";
    static final String TOKEN = "seed-token-1";

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        StubServer.start();
        StubServer.reset();
        StubPlayStore.reset();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        CommonResources.photoFinishBitmap = null;
        CommonResources.lensFinishBitmp = null;
        CommonResources.imgagesGif = new ArrayList<>();
        CommonResources.imgagesUriGif = new ArrayList<>();
        CommonResources.isResent = 0;
        CommonResources.lensIdResent = "0";
        CommonResources.isResentGeo = 0;
        CommonResources.geoIdResent = "0";
        CommonResources.selectCat = 1;
    }

    @After
    public void tearDownApp() {
        Glide.tearDown();
    }

    /** Stores the seed account's sign-in as LoginActivity does. */
    protected void signIn() {
        app.getSharedPreferences("Login", 0).edit().putString("token", TOKEN).putString("email", EMAIL).commit();
    }

    /** Lets the main looper's clock run in 50 ms steps (delayed posts fire) until cond holds. */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity that `from` started last, checked to be of class cls, built and resumed. */
    protected <T extends Activity> T nextStarted(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
