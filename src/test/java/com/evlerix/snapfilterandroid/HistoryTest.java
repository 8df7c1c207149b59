/*
 * Drives the geofilter and lens history screens under Robolectric, with StubServer supplying the
 * lists and StubPlayStore the billing. Each test loads a list and checks row status colours and
 * detail screens, then resends a rejected item through the save, title, date or audio, and buy
 * screens, and finally checks both the upload and the reloaded list. The helpers chain together:
 * loaded waits for an adapter, open clicks a row and returns the detail activity, save returns the
 * screen that follows the canvas save, and okResend confirms the resend dialog. Resend state
 * travels through static CommonResources fields, which the resend dialog sets and the send is
 * expected to clear. The @After method restores the default time zones that the geofilter test
 * changes.
 */
package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.StubPlayStore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class HistoryTest extends AppTestBase {
    /**
     * JUnit builds a fresh instance for each test, so these capture the defaults that were in
     * force before that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restore() {
        // Both defaults are reset because the geofilter test changes both, and a leftover offset
        // would shift the formatted dates in later tests.
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    private static int dot(View row) {
        // The dot's colour lives in its GradientDrawable background, not in a text colour; the
        // cast fails if the background is any other drawable.
        return ((GradientDrawable) row.findViewById(R.id.status_point).getBackground()).getColor().getDefaultColor();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window through its decor view rather than only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    private ListView loaded(Activity a, int id) {
        ListView list = a.findViewById(id);
        // The adapter is set only once the history has loaded, so rows cannot be read before it is
        // non-null.
        waitFor("list", () -> list.getAdapter() != null);
        return list;
    }

    private void okResend() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posts before the test asserts on
        // CommonResources.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a still sticker on the canvas as the sticker screen hands it back, then saves. */
    private <T extends Activity> T save(MainActivity main, Class<T> next) {
        // Storage permissions are granted up front so that saving the canvas does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.imagesticker).performClick();
        // Builds the result the sticker screen would hand back: a still sticker (isGif false)
        // holding a 40x40 bitmap.
        Intent sticker = new Intent().putExtra("isGif", false)
                .putExtra("sticker", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Delivers the result to the very intent that the sticker click started, as the activity
        // expects for its request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, sticker);
        main.findViewById(R.id.btnSave).performClick();
        // The save leads to a different screen depending on the product, so the caller names the
        // class it expects.
        return nextStarted(main, next);
    }

    private GeofilterViewActivity open(GeofiltersSentActivity sent, ListView list, int row) {
        list.performItemClick(null, row, row);
        // The detail screen may start only after background work, so this polls with peek, which
        // leaves the intent in place, before nextStarted takes it.
        waitFor("geofilter view", () -> shadowOf(sent).peekNextStartedActivity() != null);
        return nextStarted(sent, GeofilterViewActivity.class);
    }

    /** Where the view's map is centred: its marker is put there. */
    private String mapTarget(GeofilterViewActivity view) {
        // The one-element array lets the callback lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor("map", () -> map[0] != null);
        LatLng at = map[0].getCameraPosition().target;
        // Returns the position as "lat,lng" so that it can be compared in a single assertion.
        return at.latitude + "," + at.longitude;
    }

    @Test
    public void geofiltersSentViewAndResend() throws Exception {
        // GMT+03:00 is the zone the expected strings below are written for, such as "10-01-2024
        // 06:00 PM".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(3));
        signIn();
        GeofiltersSentActivity sent = Robolectric.buildActivity(GeofiltersSentActivity.class).setup().get();
        ListView list = loaded(sent, R.id.listViewGeo);
        // StubServer returns six geofilters; row 0 is complete and row 3 is rejected.
        assertEquals(6, list.getAdapter().getCount());
        View rejectedRow = list.getAdapter().getView(3, null, list);
        View completeRow = list.getAdapter().getView(0, null, list);
        TextView status = rejectedRow.findViewById(R.id.statusTextGeo);
        assertEquals("Rejected", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals(Color.RED, dot(rejectedRow));
        // A complete row shows a black dot, while a rejected row shows red in both its text and
        // its dot.
        assertEquals(Color.BLACK, dot(completeRow));

        GeofilterViewActivity done = open(sent, list, 0);
        ImageView image = done.findViewById(R.id.image_filter);
        image.performLongClick();
        assertEquals("Graduation party", text(done, R.id.toolbargeoview_title));
        assertEquals("Complete", text(done, R.id.geoStutsText));
        assertEquals("10-01-2024 06:00 PM", text(done, R.id.startDateText));
        assertEquals("10-01-2024 10:00 PM", text(done, R.id.endDateText));
        // Swipes, uses and views are joined with spaces so that one assertion checks all three
        // counts.
        assertEquals("120 45 900", text(done, R.id.swipeslab) + " " + text(done, R.id.usesleb) + " " + text(done, R.id.viewsleb));
        // The map is centred on the filter's stored location.
        assertEquals("24.7136,46.6753", mapTarget(done));

        // The viewer is opened only after the image has loaded.
        waitFor("image", () -> image.getDrawable() != null);
        image.performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The full-size image is the first child of the viewer dialog's content view.
        ImageView big = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("full image", () -> big.getDrawable() != null);
        viewer.dismiss();
        image.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_googel).performClick();
        // The file that was saved is found through the path the media scanner received; its first
        // bytes must be the PNG signature.
        byte[] png = Files.readAllBytes(Paths.get(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Pointing external storage at a directory that does not exist makes the next save fail.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(app.getCacheDir().getPath(), "missing"));
        image.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_googel).performClick();
        assertEquals(done.getString(R.string.save_the_filter_failed), ShadowToast.getTextOfLatestToast());
        // The failed save shows a toast and scans no file, so the count stays at 1.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());

        GeofilterViewActivity rejected = open(sent, list, 3);
        assertEquals("The image has unclear text", text(rejected, R.id.regetGeoText));
        rejected.findViewById(R.id.btnResntGeo).performClick();
        okResend();
        // Confirming the resend marks the geofilter flow as a resend of id "4" with duration "1".
        assertEquals(1, CommonResources.isResentGeo);
        assertEquals("4", CommonResources.geoIdResent);
        assertEquals("1", CommonResources.durationGeo);

        // The resend returns to MainActivity, where saving a new design leads to the geofilter
        // title screen.
        TitleGeofilterActivity title = save(nextStarted(rejected, MainActivity.class), TitleGeofilterActivity.class);
        ((EditText) title.findViewById(R.id.titleGeofilter)).setText("Birthday again");
        // Location permission is granted before Next so that the flow goes straight to the sheet
        // instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        title.findViewById(R.id.btnNextTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        DateFilterActivity dates = nextStarted(title, DateFilterActivity.class);
        NumberPicker hours = dates.findViewById(R.id.numberPicker);
        // During a resend the duration picker is locked to the original order.
        assertFalse(hours.isEnabled());
        assertEquals(0, hours.getValue());
        dates.findViewById(R.id.nextBtnFilter).performClick();
        BuyGeofilterActivity buy = nextStarted(dates, BuyGeofilterActivity.class);
        buy.findViewById(R.id.btnSendGeofilter).performClick();
        // Sending clears isResentGeo, which marks the point at which the upload can be read.
        waitFor("sent", () -> CommonResources.isResentGeo == 0);
        Map<String, String> order = StubServer.lastUpload("sendGeofilter");
        assertEquals("4", order.get("resendId"));
        assertEquals("1", order.get("duration"));
        // The resend id is reset to "0" after the send.
        assertEquals("0", CommonResources.geoIdResent);
        nextStarted(buy, MainActivity.class);

        GeofiltersSentActivity after = Robolectric.buildActivity(GeofiltersSentActivity.class).setup().get();
        ListView rows = loaded(after, R.id.listViewGeo);
        // The resent geofilter replaces row 3 rather than adding a row, so the count is still six.
        assertEquals(6, rows.getAdapter().getCount());
        GeofilterViewActivity resent = open(after, rows, 3);
        assertEquals("Birthday again", text(resent, R.id.toolbargeoview_title));
        assertEquals(resent.getString(R.string.waiting), text(resent, R.id.geoStutsText));
        // Row 3 now shows the new title, a waiting status and the new location.
        assertEquals("24.4672,39.6111", mapTarget(resent));
    }

    @Test
    public void lensesSentViewAndResend() {
        signIn();
        LensesSentActivity sent = Robolectric.buildActivity(LensesSentActivity.class).setup().get();
        ListView list = loaded(sent, R.id.listViewLenses);
        // StubServer returns four lenses for this user.
        assertEquals(4, list.getAdapter().getCount());
        ((ListView) sent.findViewById(R.id.listViewAllLenses)).performItemClick(null, 0, 0);
        // The separate all-lenses list opens LenesAllUsersActivity.
        assertEquals(LenesAllUsersActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        // Tapping row 1 starts nothing.
        assertNull(shadowOf(sent).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        LensViewActivity live = nextStarted(sent, LensViewActivity.class);
        assertEquals("Live", text(live, R.id.LensStutsText));
        assertEquals("Snapcode", text(live, R.id.titb));
        ImageView code = live.findViewById(R.id.LensIconImage);
        // This first tap comes before the snapcode has loaded, and its dialog is simply dismissed.
        code.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("snapcode", () -> code.getDrawable() != null);
        code.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLens24).performClick();
        Intent open = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The unlock button opens the lens's unlock link with uuid and metadata taken from the
        // server data.
        assertEquals("https://lens.example/unlock/?uuid=abc1&metadata=01", open.getDataString());
        code.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSendFrend).performClick();
        Intent chooser = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a send intent in a chooser, and the send intent's text is the same unlock
        // link.
        assertEquals(open.getDataString(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        code.setImageBitmap(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888));
        code.performClick();
        Bitmap crop = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.linsImag)).getDrawable()).getBitmap();
        // The dialog shows a crop half the size of each side: 200x120 becomes 100x60.
        assertEquals("100x60", crop.getWidth() + "x" + crop.getHeight());

        // The title of row 2 is kept from the old list so that the end of the test can show that
        // this list's data was not changed by the resend.
        String rejectedTitle = text(list.getAdapter().getView(2, null, list), R.id.titleLens);
        list.performItemClick(null, 2, 2);
        LensViewActivity rejected = nextStarted(sent, LensViewActivity.class);
        assertEquals("The file is not valid", text(rejected, R.id.regetText));
        // A rejected lens hides its snapcode icon.
        assertEquals(View.GONE, rejected.findViewById(R.id.LensIconImage).getVisibility());
        rejected.findViewById(R.id.btnResnt).performClick();
        okResend();
        assertEquals(1, CommonResources.isResent);
        // Confirming the resend marks the lens flow as a resend of id "3".
        assertEquals("3", CommonResources.lensIdResent);

        TitleLensActivity title = save(nextStarted(rejected, MainActivity.class), TitleLensActivity.class);
        ((EditText) title.findViewById(R.id.titleLens)).setText("Party again");
        title.findViewById(R.id.button8).performClick();
        AudioRecorderActivity recorder = nextStarted(title, AudioRecorderActivity.class);
        // Declining to record goes straight to the buy screen.
        recorder.findViewById(R.id.btnNo).performClick();
        BuyLensActivity buy = nextStarted(recorder, BuyLensActivity.class);
        // The send button becomes enabled only once the price has loaded.
        waitFor("price", () -> buy.findViewById(R.id.btnSendLens).isEnabled());
        // Marking the SKU as paid lets the purchase succeed, so the order is sent.
        StubPlayStore.markPaid(BuyLensActivity.SKU);
        buy.findViewById(R.id.btnSendLens).performClick();
        waitFor("sent", () -> CommonResources.isResent == 0);
        assertEquals(buy.getString(R.string.buy_order_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("3", StubServer.lastUpload("sendLens").get("resendId"));
        assertEquals("Party again", StubServer.lastUpload("sendLens").get("title"));
        ListView after = loaded(Robolectric.buildActivity(LensesSentActivity.class).setup().get(), R.id.listViewLenses);
        assertEquals(4, after.getAdapter().getCount());
        View row = after.getAdapter().getView(2, null, after);
        // On a fresh list, row 2 now carries the new title and the processing status.
        assertEquals("Party again " + buy.getString(R.string.processing),
                text(row, R.id.titleLens) + " " + text(row, R.id.statusText));
        // The adapter of the list loaded earlier still shows the old title.
        assertEquals(rejectedTitle, text(list.getAdapter().getView(2, null, list), R.id.titleLens));
    }
}
