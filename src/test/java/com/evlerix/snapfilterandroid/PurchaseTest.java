/*
 * Walks the purchase flows under Robolectric: the product list reached through save, buying a
 * design, ordering a geofilter through the title, date, map and buy screens, ordering a lens
 * through the title, audio and buy screens, and date defaults in several zones followed by a
 * geofilter resend. Payments are decided with StubPlayStore.markPaid, uploads are read back
 * through StubServer.lastUpload, and get reads a list endpoint so that record counts can be
 * compared before and after. The helpers build on each other: main grants storage permissions,
 * addText puts text on the canvas, products opens the product list, choose fills the date screen
 * and tap clicks a row. Tests that call zone change both the JVM and Joda defaults, so @Before
 * saves them and @After puts them back.
 */
package com.evlerix.snapfilterandroid;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.billingclient.api.StubPlayStore;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;
import stubserver.StubServer;

public class PurchaseTest extends AppTestBase {
    private TimeZone tz;
    private DateTimeZone dtz;

    @Before
    public void keepZone() {
        // The zones are saved before each test because zone() replaces both defaults.
        tz = TimeZone.getDefault();
        dtz = DateTimeZone.getDefault();
    }

    @After
    public void restore() {
        TimeZone.setDefault(tz);
        DateTimeZone.setDefault(dtz);
    }

    @Test
    public void saveListsProductsWithWarnings() {
        MainActivity main = main();
        main.findViewById(R.id.btnSave).performClick();
        // Saving an empty canvas shows a toast and starts no screen.
        assertEquals(main.getString(R.string.must_insert_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ListView list = products(addText(main)).listView;
        assertEquals(3, list.getAdapter().getCount());
        // Rows 0 and 2 show "price" followed by an amount, while row 1 shows a fixed label.
        String[] prices = {main.getString(R.string.price) + " $1.99", main.getString(R.string.prices2), main.getString(R.string.price) + " $4.99"};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices[i], text(list.getAdapter().getView(i, null, list), R.id.priceText));
        }
        // With an animated sticker on the canvas, each of rows 0 and 1 shows a warning sheet
        // instead of moving on; the loop cancels each sheet.
        CommonResources.imgagesGif.add(new GifImageView(app));
        for (int row = 0; row < 2; row++) {
            tap(list, row);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals(main.getString(R.string.no_animations_geofilter), text(sheet.getWindow().getDecorView(), R.id.txt_alert));
            sheet.findViewById(R.id.cancel_btn).performClick();
        }
        // With these free flags only row 2 shows the free badge.
        StubServer.appFree("{\"is_free_lens\":\"1\",\"is_buy_geofilter\":0,\"is_buy_lens\":1}");
        ProductsViewActivity stopped = products(main);
        for (int row = 0; row < 3; row++) {
            View badge = stopped.listView.getAdapter().getView(row, null, stopped.listView).findViewById(R.id.imageFree);
            assertEquals(row == 2 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
        tap(stopped.listView, 1);
        // With these flags, row 1 shows the buy_not_new message and starts nothing.
        assertEquals(main.getString(R.string.buy_not_new), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(stopped).getNextStartedActivity());
    }

    @Test
    public void designIsSavedOnlyWhenPaid() throws Exception {
        signIn();
        ProductsViewActivity products = products(addText(main()));
        // The number of designs before the purchase, so that exactly one new record can be
        // expected afterwards.
        int designs = get("getDesigns").length();
        tap(products.listView, 0);
        BuyDesignActivity buy = nextStarted(products, BuyDesignActivity.class);
        waitFor("design price", buy.btnBuyDesign::isEnabled);
        buy.btnBuyDesign.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buy.getString(R.string.buy_not_completed), ShadowToast.getTextOfLatestToast());
        // An unpaid purchase shows buy_not_completed and neither uploads nor moves on.
        assertNull(shadowOf(buy).getNextStartedActivity());

        StubPlayStore.markPaid(BuyDesignActivity.SKU);
        buy.btnBuyDesign.performClick();
        waitFor("design recorded", () -> StubServer.lastUpload("sendDesign") != null);
        // Once paid, the design is uploaded and the server's list grows by one.
        assertEquals(designs + 1, get("getDesigns").length());
        FinishBuyActivity finish = nextStarted(buy, FinishBuyActivity.class);
        ((ViewGroup) finish.findViewById(R.id.imageView).getParent()).getChildAt(1).performClick();
        // Exactly one file named filter_*.png must appear, and it must decode as an image.
        File[] png = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("filter_") && n.endsWith(".png"));
        assertEquals(1, png.length);
        assertNotNull(BitmapFactory.decodeFile(png[0].getPath()));
        // Pointing storage at a directory that does not exist makes the second save fail, so only
        // the first file is scanned.
        ShadowEnvironment.setExternalStorageDirectory(new File(png[0].getParentFile(), "missing").toPath());
        ((ViewGroup) finish.findViewById(R.id.imageView).getParent()).getChildAt(1).performClick();
        assertEquals(finish.getString(R.string.save_the_filter_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void geofilterOrderReachesServer() throws Exception {
        signIn();
        zone("GMT+03:00");
        CommonResources.photoFinishBitmap = Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888);
        TitleGeofilterActivity title = Robolectric.buildActivity(TitleGeofilterActivity.class).setup().get();
        title.titleGeofilter.setText(" ab ");
        // A padded two-letter title keeps Next disabled.
        assertFalse(title.findViewById(R.id.btnNextTitle).isEnabled());
        title.titleGeofilter.setText("Beach party");
        title.findViewById(R.id.btnNextTitle).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(title).getLastRequestedPermission();
        // Next asks for both the fine and the coarse location permission.
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        shadowOf(title).clearNextStartedActivities();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The reply grants fine location (0) and denies coarse location (-1), and the sheet still
        // appears.
        title.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, -1});
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(title.getString(R.string.not_filter_to_day), text(sheet.getWindow().getDecorView(), R.id.txt_alert));
        sheet.findViewById(R.id.continue_btn).performClick();

        DateFilterActivity date = nextStarted(title, DateFilterActivity.class);
        // Day three from today at 22:00 with duration index 4 gives 12 hours, ending at 10:00 the
        // next day, as the asserts show.
        LocalDate day = choose(date, 3, 22, 4);
        date.nextBtnFilter.performClick();
        assertEquals(day + " 22:00:00 +03:00", CommonResources.startDateGeoFilter);
        assertEquals(day.plusDays(1) + " 10:00:00 +03:00", CommonResources.endDateGeoFilter);
        assertEquals("12", CommonResources.durationGeoFilter);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7);
        here.setLongitude(46.6);
        // The last known GPS fix, 24.7,46.6, is where the map first centres.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapsappActivity maps = nextStarted(date, MapsappActivity.class);
        waitFor("map", maps.btnMapNext::isEnabled);
        assertEquals(46.6, maps.mMap.getCameraPosition().target.longitude, 1e-9);
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.5, 39.25))));
        shadowOf(Looper.getMainLooper()).idle();
        maps.btnMapNext.performClick();
        assertEquals("21.5,39.25", CommonResources.geoFilterLocation);

        BuyGeofilterActivity buy = nextStarted(maps, BuyGeofilterActivity.class);
        assertTrue(text(buy.getWindow().getDecorView(), R.id.geofilterOrderText).contains("Beach party"));
        buy.findViewById(R.id.btnSendGeofilter).performClick();
        waitFor("geofilter sent", () -> shadowOf(buy).peekNextStartedActivity() != null);
        JSONArray all = get("getGeofilters");
        JSONObject geo = all.getJSONObject(all.length() - 1);
        // The server stores the offset without a colon, "+0300", and sets status 0 for a new
        // order.
        assertEquals("Beach party|0|21.5,39.25|" + day + " 22:00:00 +0300|12", geo.getString("filtername") + "|" + geo.getString("status")
                + "|" + geo.getString("filterLocation") + "|" + geo.getString("filterDate") + "|" + geo.getString("filterDuration"));
    }

    @Test
    public void lensOrderSentOnlyWhenPaid() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        CommonResources.lensFinishBitmp = Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888);
        File gif = new File(app.getCacheDir(), "sticker.gif");
        // A small file beginning with GIF89a stands in for the animated sticker.
        Files.write(gif.toPath(), "GIF89a".getBytes());
        CommonResources.imgagesUriGif.add(Uri.fromFile(gif));
        ActivityController<TitleLensActivity> titleScreen = Robolectric.buildActivity(TitleLensActivity.class).setup();
        titleScreen.get().titleLens.setText("My lens");
        titleScreen.get().checkBoxLens.performClick();
        // Recreating the activity checks that the typed title and the checkbox survive the
        // configuration change.
        TitleLensActivity title = titleScreen.recreate().get();
        title.btnNextTitle.performClick();
        AudioRecorderActivity rec = nextStarted(title, AudioRecorderActivity.class);
        rec.btnRecord.performClick();
        // the shadow recorder writes no file: put the "recorded" bytes where the recorder writes
        Files.write(new File(rec.getCacheDir(), "filterk/recording.3gp").toPath(), new byte[]{1, 2, 3, 4, 5});
        rec.btnRecord.performClick();
        assertTrue(rec.btnUse.isEnabled());
        rec.btnRecord.performClick();
        // Starting a new recording disables Use until the recording stops.
        assertFalse(rec.btnUse.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 seconds the recording has stopped on its own and Use is enabled again.
        assertTrue(rec.btnUse.isEnabled());
        ActivityController<AudioRecorderActivity> left = Robolectric.buildActivity(AudioRecorderActivity.class).setup();
        left.get().btnRecord.performClick();
        MediaRecorder mic = left.get().audioRecorder;
        left.pause().stop().destroy();
        // Leaving the screen while recording releases its MediaRecorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        rec.btnUse.performClick();

        BuyLensActivity buy = nextStarted(rec, BuyLensActivity.class);
        waitFor("lens price", buy.btnSendLens::isEnabled);
        buy.btnSendLens.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buy.getString(R.string.buy_not_completed), ShadowToast.getTextOfLatestToast());
        // An unpaid send shows a toast and uploads nothing.
        assertNull(StubServer.lastUpload("sendLens"));

        StubPlayStore.markPaid(BuyLensActivity.SKU);
        buy.btnSendLens.performClick();
        waitFor("lens sent", () -> shadowOf(buy).peekNextStartedActivity() != null);
        Map<String, String> sent = StubServer.lastUpload("sendLens");
        // sound and gifs match the sizes written above: five recorded bytes and the six bytes of
        // GIF89a.
        assertEquals("My lens|0|5|6", sent.get("title") + "|" + sent.get("isPrivate") + "|" + sent.get("sound") + "|" + sent.get("gifs"));
        assertTrue(Integer.parseInt(sent.get("image")) > 0);
        JSONArray all = get("getLenses");
        JSONObject lens = all.getJSONObject(all.length() - 1);
        assertEquals("My lens|0", lens.getString("title") + "|" + lens.getString("status"));

        StubPlayStore.reset();
        // Once billing is reset, a server that marks lenses as free lets the lens be sent without
        // paying, adding one more lens.
        StubServer.appFree("{\"is_free_lens\":\"1\",\"is_buy_geofilter\":1,\"is_buy_lens\":1}");
        BuyLensActivity free = Robolectric.buildActivity(BuyLensActivity.class).setup().get();
        waitFor("free flag", free.btnSendLens::isEnabled);
        shadowOf(free).clearNextStartedActivities();
        free.btnSendLens.performClick();
        waitFor("free lens sent", () -> shadowOf(free).peekNextStartedActivity() != null);
        assertEquals(all.length() + 1, get("getLenses").length());
    }

    @Test
    public void datesByDefaultInZonesWithoutPlusAndResend() throws Exception {
        zone("GMT+03:00");
        DateFilterActivity untouched = Robolectric.buildActivity(DateFilterActivity.class).setup().get();
        untouched.nextBtnFilter.performClick();
        // Left untouched, the start is two days ahead at the current hour, and the end is six
        // hours later.
        DateTime start = DateTime.now().plusDays(2).withTime(DateTime.now().getHourOfDay(), 0, 0, 0);
        assertEquals(start.toString("yyyy-MM-dd HH:mm:ss ZZ"), CommonResources.startDateGeoFilter);
        assertEquals(start.plusHours(6).toString("yyyy-MM-dd HH:mm:ss ZZ"), CommonResources.endDateGeoFilter);
        for (String id : new String[]{"UTC", "GMT-05:00"}) {
            zone(id);
            DateFilterActivity date = Robolectric.buildActivity(DateFilterActivity.class).setup().get();
            LocalDate day = choose(date, 1, 23, 1);
            date.nextBtnFilter.performClick();
            // Zero and negative offsets are written with their sign, as +00:00 and -05:00.
            String z = id.equals("UTC") ? " +00:00" : " -05:00";
            assertEquals(day + " 23:00:00" + z, CommonResources.startDateGeoFilter);
            // Index 1 gives two hours here, so 23:00 ends at 01:00 the next day.
            assertEquals(day.plusDays(1) + " 01:00:00" + z, CommonResources.endDateGeoFilter);
        }
        signIn();
        CommonResources.photoFinishBitmap = Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888);
        CommonResources.titleGeoFilter = "Birthday";
        // These fields set up a resend of geofilter "4" with a 24-hour duration.
        CommonResources.isResentGeo = 1;
        CommonResources.geoIdResent = "4";
        CommonResources.durationGeo = "24";
        DateFilterActivity date = Robolectric.buildActivity(DateFilterActivity.class).setup().get();
        NumberPicker duration = date.findViewById(R.id.numberPicker);
        assertFalse(duration.isEnabled());
        // During a resend the picker is disabled and shows index 5 for duration "24".
        assertEquals(5, duration.getValue());
        // A duration of -1 leaves the picker alone; the zone is still GMT-05:00 from the loop.
        LocalDate day = choose(date, 2, 8, -1);
        date.nextBtnFilter.performClick();
        // The locked 24 hours end at the same hour on the next day.
        assertEquals(day.plusDays(1) + " 08:00:00 -05:00", CommonResources.endDateGeoFilter);
        BuyGeofilterActivity buy = nextStarted(date, BuyGeofilterActivity.class);
        buy.findViewById(R.id.btnSendGeofilter).performClick();
        waitFor("resent", () -> CommonResources.isResentGeo == 0);
        Map<String, String> sent = StubServer.lastUpload("sendGeofilter");
        assertEquals("4|24", sent.get("resendId") + "|" + sent.get("duration"));
        // After the resend the id is reset to "0" and the duration to an empty string.
        assertEquals("0|", CommonResources.geoIdResent + "|" + CommonResources.durationGeo);
    }

    private void zone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // The Joda zone is derived from the JVM zone so that the two always agree.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    private MainActivity main() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Puts a text on the canvas through the text editor, as the app does. */
    private MainActivity addText(MainActivity main) {
        main.findViewById(R.id.imageAddText).performClick();
        // The request intent is kept so that the editor's result can be delivered to it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddTextActivity add = nextStarted(main, AddTextActivity.class);
        ((EditText) add.findViewById(R.id.editText)).setText("Hello");
        add.findViewById(R.id.sendBotton).performClick();
        // Hands the editor's result code and intent back to main, as returning from the editor
        // would.
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return main;
    }

    private ProductsViewActivity products(MainActivity main) {
        main.findViewById(R.id.btnSave).performClick();
        ProductsViewActivity products = nextStarted(main, ProductsViewActivity.class);
        // The list's adapter is set only once the products have loaded.
        waitFor("products", () -> products.listView.getAdapter() != null);
        return products;
    }

    /** Taps the day `days` after today, sets the hour and (when >= 0) the duration's picker index. */
    private LocalDate choose(DateFilterActivity date, int days, int hour, int duration) {
        ((ViewGroup) date.picker.getChildAt(0)).getChildAt(days + 2).performClick();
        // The day's view sits at child index days + 2 of the picker's first child.
        date.timePicker.setHour(hour);
        if (duration >= 0) {
            NumberPicker picker = date.findViewById(R.id.numberPicker);
            picker.setValue(duration);
            // what the picker reports after a scroll (NumberPicker scrolls only while drawn)
            date.onValueChangeListener.onValueChange(picker, 3, duration);
        }
        // The chosen date is returned for building the expected strings.
        return LocalDate.now().plusDays(days);
    }

    private void tap(ListView list, int row) {
        // The row's own view is passed because the click handler may read it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private JSONArray get(String api) throws Exception {
        Request request = new Request.Builder().url("https://api.example/snapFilters/api/" + api).header("Token", TOKEN).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The array is keyed by the API name without its first three letters, in lower case;
            // for example "getDesigns" becomes "designs".
            return new JSONObject(response.body().string()).getJSONArray(api.substring(3).toLowerCase());
        }
    }
}
