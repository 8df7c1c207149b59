/*
 * Robolectric tests that drive the frames, public-lens, push-token and failure paths of the app
 * against StubServer, then check the grids, dialogs, toasts and intents that result. Each test
 * builds activities with Robolectric and then polls with waitFor until the expected state appears,
 * since loading finishes after setup returns. The grid tests reach the grids through static fields
 * of the activity classes. A result from FramesActivity reaches MainActivity only through an
 * explicit receiveResult call. The failure test programs one bad answer and plants a token in the
 * Login preferences before building the screens.
 */
package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ServerListsTest extends AppTestBase {
    /**
     * -1 marks a grid with no adapter yet; no expected count matches it, so waits keep polling.
     */
    private static int count(GridView g) {
        return g.getAdapter() == null ? -1 : g.getAdapter().getCount();
    }

    /** Scrolls the grid to its last item; the grid's layout calls its OnScrollListener. */
    private void scrollToEnd(GridView g) {
        // The short idle lets the main looper run the layout this selection triggers, so the
        // scroll listener sees the last item before the caller waits.
        g.setSelection(g.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * A small fixed screen keeps the grid's layout, and so the point where scrolling asks for
     * more, independent of the default device.
     */
    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void framesPageSwitchCategoryAndReturnToEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageAddFram).performClick();
        FramesActivity frames = nextStarted(main, FramesActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        GridView grid = FramesActivity.gridview;
        // Page 1 holds 4 frames, and the loading dialog must close once they are in.
        waitFor("page 1", () -> count(grid) == 4);
        assertFalse(loading.isShowing());
        assertEquals("http://snapfilters.example/snapFilters/frames/frame_c1_1.png", grid.getAdapter().getItem(0));
        scrollToEnd(grid);
        // Reaching the end appends page 2: 4 + 2 = 6 frames.
        waitFor("page 2", () -> count(grid) == 6);
        assertEquals(frames.getString(R.string.bring_more), ShadowToast.getTextOfLatestToast());
        assertTrue(frames.toolbar.getMenu().performIdentifierAction(R.id.action_baby, 0));
        assertEquals(frames.getString(R.string.baby), frames.toolbar.getTitle().toString());
        // The new category replaces the list with its 3 frames; a laid-out child is awaited
        // because performItemClick below needs that view.
        waitFor("category 2", () -> count(grid) == 3 && grid.getChildCount() > 0);
        assertEquals("http://snapfilters.example/snapFilters/frames/frame_c2_2.png", grid.getAdapter().getItem(1));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(frames.isFinishing());
        ImageView filter = main.findViewById(R.id.filterImage);
        // Captured before the result is delivered, so the wait below can tell when the downloaded
        // frame replaces it.
        Drawable placeholder = filter.getDrawable();
        // Robolectric does not pass a finished activity's result back by itself, so it is handed
        // to MainActivity here.
        shadowOf(main).receiveResult(frames.getIntent(), shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        waitFor("frame downloaded", () -> filter.getDrawable() != placeholder);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap bm = ((BitmapDrawable) filter.getDrawable()).getBitmap();
        assertEquals(54, bm.getWidth());
        assertEquals(117, bm.getHeight());
        Drawable cat = ((ImageView) main.findViewById(R.id.imageCat)).getDrawable();
        assertEquals(R.drawable.baby, shadowOf(cat).getCreatedFromResId());
    }

    @Test
    public void allUsersLensesPageAndPopup() {
        signIn();
        LenesAllUsersActivity act = Robolectric.buildActivity(LenesAllUsersActivity.class).setup().get();
        GridView grid = LenesAllUsersActivity.gridview;
        waitFor("first tiles", () -> grid.getChildCount() > 0);
        // This first popup only proves that a tap opens one; it is closed so the paging can be
        // checked.
        tapLens(grid, 0).dismiss();
        // the seed's 8 lenses fit the screen: the grid's own layout scrolls to page 1's end
        waitFor("pages 1, 2 and an empty 3", () -> LenesAllUsersActivity.currentPage == 4);
        assertEquals(8, count(grid));
        scrollToEnd(grid);
        waitFor("icon loaded", () -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // A further scroll after the empty page 3 must request nothing more, leaving the counter
        // at 4.
        assertEquals(4, LenesAllUsersActivity.currentPage);

        Dialog popup = tapLens(grid, 0);
        assertEquals("Public lens 1", ((TextView) popup.findViewById(R.id.titleLens)).getText().toString());
        Bitmap cell = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap crop = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.linsImag)).getDrawable()).getBitmap();
        // The popup image is a crop half the cell's size each way, by integer division: a
        // 101-pixel-wide cell gives 50.
        assertEquals(cell.getWidth() / 2, crop.getWidth());
        assertEquals(cell.getHeight() / 2, crop.getHeight());
        popup.findViewById(R.id.btnLens24).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://lens.example/unlock/?uuid=pub0001&metadata=01", view.getDataString());
        assertFalse(popup.isShowing());

        // The earlier popup closed after the unlock tap, so a fresh tap is needed to reach the
        // share button.
        tapLens(grid, 0).findViewById(R.id.btnSendFrend).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://lens.example/unlock/?uuid=pub0001&metadata=01", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog tapLens(GridView grid, int pos) {
        // performItemClick needs the child view at pos, so the grid must already be laid out.
        grid.performItemClick(grid.getChildAt(pos), pos, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void startSendsPushTokenOnlyWhenSignedIn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without sign-in nothing should be uploaded; idling the looper and then sleeping in real
        // time gives a wrongly sent token room to arrive before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        sleep(500);
        assertNull(StubServer.lastUpload("updateTokenAndroid"));

        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("token on server", () -> StubServer.pushTokenOf(EMAIL) != null);
        // The token stored for the account must be the one FirebaseMessaging reports, with the
        // device language beside it.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), StubServer.pushTokenOf(EMAIL));
        assertEquals(Locale.getDefault().getLanguage(), StubServer.langOf(EMAIL));
    }

    @Test
    public void refusedTokenOrBadAnswerEndsLoadingAndShowsNoInternetWhereCoded() {
        // An HTML page where frames data is expected must still close the loading dialog and toast
        // no_internet.
        StubServer.answerNext("getFramesCatXAnderoid", "<html>busy</html>");
        Robolectric.buildActivity(FramesActivity.class).setup();
        Dialog frames = ShadowDialog.getLatestDialog();
        waitFor("frames answer read", () -> !frames.isShowing());
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Cleared so the assertNull below only sees toasts from the next screens.
        ShadowToast.reset();

        // commit writes synchronously, so the revoked token is in place before the next activity
        // is built.
        app.getSharedPreferences("Login", 0).edit().putString("token", "revoked").putString("email", EMAIL).commit();
        GeofiltersSentActivity geo = Robolectric.buildActivity(GeofiltersSentActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("geofilters call failed", () -> !loading.isShowing());
        // The geofilters screen fails silently, with no toast and no adapter, while the lenses
        // screen below toasts no_internet.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(geo.listView.getAdapter());

        Robolectric.buildActivity(LensesSentActivity.class).setup();
        Dialog loading2 = ShadowDialog.getLatestDialog();
        waitFor("lenses call failed", () -> !loading2.isShowing());
        assertEquals(geo.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    private static void sleep(long ms) {
        try {
            // An interrupt becomes a test failure instead of cutting the wait short unnoticed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
