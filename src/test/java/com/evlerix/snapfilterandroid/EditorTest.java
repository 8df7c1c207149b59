/*
 * Robolectric tests of the main editor: adding text, gallery images, GIFs and stickers to the
 * canvas; the touch gestures that move, scale, rotate and delete them; the camera screen; and the
 * colour helper. A content provider registered under the "gallery" authority answers MIME types
 * for picked URIs, and NoGifDecode.uri records the URI the app tried to decode as a GIF. The
 * helpers chain the flow: open taps a tool and builds the activity it started, back returns that
 * activity's result to the main screen, and pick, send and touch drive the main screen as a user
 * would. The request and picks fields carry state between these helpers within one test.
 */
package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;

public class EditorTest extends AppTestBase {
    /**
     * The intent that open saw started last; back needs it to route the result to the right
     * request.
     */
    private Intent request;
    private int picks;

    @Before
    public void gallery() {
        // Cleared before each test, so a URI left by an earlier test cannot pass the GIF checks.
        NoGifDecode.uri = null;
        ContentProvider gallery = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return u.getPath().endsWith(".gif") ? "image/gif" : "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "gallery";
        // attachInfo gives the provider its context and authority before it is registered with the
        // shadow resolver.
        gallery.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("gallery", gallery);
    }

    @Test
    public void startShowsPlaceholderAndTapFadesControls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh canvas holds one child, so added items start at index 1.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.screenView)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewBouttns).getVisibility());
        // Tapping the canvas background toggles the controls; the change is not immediate, hence
        // waitFor.
        main.findViewById(R.id.mainLayout).performClick();
        waitFor("controls hidden", () -> main.findViewById(R.id.btnSave).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.viewBouttns).getVisibility());
        main.findViewById(R.id.mainLayout).performClick();
        waitFor("controls shown", () -> main.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE);
    }

    @Test
    public void textWithFrameColoursFontAndSizeIsCentredAndRemembered() {
        MainActivity m = main();
        // A 40x40 frame with its left half blue and right half red, so the text screen has more
        // than one colour to offer as swatches.
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Canvas half = new Canvas(frame);
        half.clipRect(0, 0, 20, 40);
        half.drawColor(Color.BLUE);
        m.prossBayts(frame);
        AddTextActivity t = open(m, R.id.imageAddText, AddTextActivity.class);
        View sendButton = t.findViewById(R.id.sendBotton);
        int[] at = new int[2];
        sendButton.getLocationInWindow(at);
        // The send button must be laid out and end within the window's width.
        assertTrue(sendButton.getWidth() > 0 && at[0] + sendButton.getWidth() <= t.getWindow().getDecorView().getWidth());
        LinearLayout swatches = t.findViewById(R.id.linear_colors);
        HashSet<Integer> shown = new HashSet<>();
        for (int i = 0; i < swatches.getChildCount(); i++) {
            shown.add(((GradientDrawable) swatches.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }
        assertTrue(shown.size() > 1);
        // Picking the first swatch must set the edit text to that swatch's fill colour.
        swatches.getChildAt(0).performClick();
        int colour = ((GradientDrawable) swatches.getChildAt(0).getBackground()).getColor().getDefaultColor();
        assertEquals(colour, t.editText.getCurrentTextColor());
        ViewGroup bar = (ViewGroup) t.findViewById(R.id.btnFonts).getParent();
        // Taps children 2, 2 and 1 of the bar that holds the fonts button; after these taps and
        // the font chosen below, the sent text has size 32, checked after sending.
        bar.getChildAt(2).performClick();
        bar.getChildAt(2).performClick();
        bar.getChildAt(1).performClick();
        t.findViewById(R.id.btnFonts).performClick();
        // Lets the bottom sheet's fragment be added before it is looked up by tag.
        idle();
        ExampleBottomSheetDialog sheet = (ExampleBottomSheetDialog) t.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        ListView fonts = sheet.getView().findViewById(R.id.lv);
        // 14 font rows; row 1 is picked, and the reopened screen shows it as cairo_bold from the
        // assets.
        assertEquals(14, fonts.getAdapter().getCount());
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, fonts.getAdapter().getItemId(1));
        idle();

        // Sending returns to the main screen, where the new TextView sits at m.indexview.
        TextView text = send(m, t, "Hello");
        assertEquals("Hello", text.getText().toString());
        assertEquals(32f, text.getTextSize(), 0.01f);
        ViewGroup canvas = canvas(m);
        // The text's centre must match the canvas centre to within one pixel on both axes.
        assertEquals(canvas.getWidth() / 2f, text.getX() + text.getWidth() / 2f, 1f);
        assertEquals(canvas.getHeight() / 2f, text.getY() + text.getHeight() / 2f, 1f);

        // Reopening the tool must bring back the last colour, size and font.
        AddTextActivity again = open(m, R.id.imageAddText, AddTextActivity.class);
        assertEquals(colour, again.editText.getCurrentTextColor());
        assertEquals(32f, again.editText.getTextSize(), 0.01f);
        assertEquals(Typeface.createFromAsset(app.getAssets(), "font/cairo_bold.ttf"), again.editText.getTypeface());
        // Sending with empty text shows a toast and keeps the screen open.
        again.findViewById(R.id.sendBotton).performClick();
        assertEquals("يجب كتابة النص", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void galleryStillImageAndGifAreAdded() {
        MainActivity m = main();
        ImageView img = pick(m);
        // A still image becomes child 1, right after the first child, and keeps its 40-pixel
        // width.
        assertSame(img, canvas(m).getChildAt(1));
        assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        Uri gif = Uri.parse("content://gallery/anim.gif");
        m.findViewById(R.id.imageAddImg).performClick();
        // A GIF pick must be decoded through NoGifDecode, and its view and URI must be recorded at
        // the same index in the two static lists.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(gif));
        assertEquals(gif, NoGifDecode.uri);
        assertSame(canvas(m).getChildAt(2), MainActivity.imgagesGif.get(0));
        assertEquals(Arrays.asList(gif), MainActivity.imgagesUriGif);
    }

    @Test
    public void stickersStillAndGifAreAddedAndGifTrashKeepsCount() throws Exception {
        // Granted before the main screen starts, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity m = main();
        StickerActivity s = open(m, R.id.imagesticker, StickerActivity.class);
        GridView grid = stickers(s);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent still = shadowOf(s).getResultIntent();
        assertFalse(still.getBooleanExtra("isGif", true));
        back(m, s);
        // The very bitmap object sent back in the result must be the one shown on the canvas.
        assertSame(still.getParcelableExtra("sticker"), ((BitmapDrawable) ((ImageView) canvas(m).getChildAt(1)).getDrawable()).getBitmap());

        s = open(m, R.id.imagesticker, StickerActivity.class);
        grid = stickers(s);
        // Position 4 is a GIF sticker, returned as a URL rather than a bitmap; it is then saved
        // under cache/filterk before a GifImageView is added.
        grid.performItemClick(grid.getChildAt(4), 4, 0);
        Intent gif = shadowOf(s).getResultIntent();
        assertTrue(gif.getBooleanExtra("isGif", false));
        assertEquals("http://app.example/snapFilters/stickers/sticker_5.gif", gif.getStringExtra("url"));
        back(m, s);
        // The GIF arrives in the background, so the test waits until the canvas has three
        // children.
        waitFor("the GIF sticker", () -> canvas(m).getChildCount() == 3);
        File file = new File(app.getCacheDir(), "filterk/sticker_5.gif");
        // The cached file must match the stub server's seed file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stub.seed"), "stickers", "sticker_5.gif")), Files.readAllBytes(file.toPath()));
        GifImageView view = (GifImageView) canvas(m).getChildAt(2);
        Uri uri = Uri.fromFile(file);
        assertEquals(uri, NoGifDecode.uri);
        assertEquals(Arrays.asList(view), MainActivity.imgagesGif);
        assertEquals(Arrays.asList(uri), MainActivity.imgagesUriGif);

        // Trashing the GIF clears both static lists and sets indexview back to 1.
        dropOnTrash(m, view, true);
        assertTrue(MainActivity.imgagesGif.isEmpty() && MainActivity.imgagesUriGif.isEmpty());
        assertEquals(1, m.indexview);
        // The next pick then lands at index 2, so the count stayed in step with the children.
        assertEquals(2, canvas(m).indexOfChild(pick(m)));
    }

    @Test
    public void gesturesDragScaleRotateGuideAndTrash() {
        MainActivity m = main();
        ImageView a = pick(m), b = pick(m);
        TextView t = send(m, open(m, R.id.imageAddText, AddTextActivity.class), "Go");
        View guide = m.findViewById(R.id.line_center);

        touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        // Touching an item shows the trash button.
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnTrash).getVisibility());
        touch(a, MotionEvent.ACTION_MOVE, 150, 130);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.getLayoutParams();
        // Dragging from (100,100) to (150,130) moves the item by 50 on its left margin and 30 on
        // its top margin.
        assertEquals(50, lp.leftMargin);
        assertEquals(30, lp.topMargin);
        // A second pointer goes down 100 px from the first; spreading the pair to 200 px apart
        // must give a scale of 2.2.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(a, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(2.2f, a.getScaleX(), 0.001f);
        // Three pointers at x 10, 50 and 90 in one MOVE must rotate the text by 10 degrees.
        touch(t, MotionEvent.ACTION_MOVE, 10, 10, 50, 10, 90, 10);
        assertEquals(10f, t.getRotation(), 0.001f);

        // The drag that brings b to the canvas's middle: half the canvas width, less 10 and half
        // b's width; a 1080-wide canvas and a 40-wide b give 510.
        int dx = canvas(m).getWidth() / 2 - 10 - b.getWidth() / 2;
        touch(b, MotionEvent.ACTION_DOWN, 10, 10);
        touch(b, MotionEvent.ACTION_MOVE, 10 + dx, 10);
        // The guide stays hidden after the first move, shows after the second move to the same
        // spot, and hides on release.
        assertEquals(View.GONE, guide.getVisibility());
        touch(b, MotionEvent.ACTION_MOVE, 10 + dx, 10);
        assertEquals(View.VISIBLE, guide.getVisibility());
        touch(b, MotionEvent.ACTION_UP, 10 + dx, 10);
        assertEquals(View.GONE, guide.getVisibility());

        // Dropping one pixel past the trash's hit box keeps the item, and indexview stays 3.
        dropOnTrash(m, a, false);
        assertEquals(3, m.indexview);
        // Dropping inside removes a; indexview drops to 2, and the next pick lands at index 3 with
        // four children in all.
        dropOnTrash(m, a, true);
        assertEquals(-1, canvas(m).indexOfChild(a));
        assertEquals(2, m.indexview);
        ImageView c = pick(m);
        assertEquals(3, canvas(m).indexOfChild(c));
        assertEquals(4, canvas(m).getChildCount());
    }

    @Test
    public void cameraShowsComposedFilterOverPreviewAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity m = main();
        // The eye button renders the canvas into a 1080x2340 bitmap with a transparent centre
        // pixel, then opens the camera screen.
        m.findViewById(R.id.eyeImage).performClick();
        Bitmap shot = CommonResources.photoFinishBitmap;
        assertEquals(1080, shot.getWidth());
        assertEquals(2340, shot.getHeight());
        assertEquals(0, Color.alpha(shot.getPixel(540, 1170)));
        CameraShowActivity c = nextStarted(m, CameraShowActivity.class);
        assertSame(shot, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.filterImage)).getDrawable()).getBitmap());
        // The preview must be the first child of the camera layout.
        SurfaceView preview = (SurfaceView) ((ViewGroup) c.findViewById(R.id.camaraLayout)).getChildAt(0);
        assertTrue(preview instanceof ShowCamera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric does not create surfaces, so each callback is told the surface exists;
        // ShowCamera then starts the preview at 90 degrees.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        assertTrue(shadowOf(c.camera).isPreviewing());
        assertEquals(90, shadowOf(c.camera).getDisplayOrientation());
        ViewGroup screen = c.findViewById(R.id.mainLayout);
        // The last child of the screen layout closes the camera activity.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void colorsFromImagePutMostUsedFirstButNotTransparent() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            // Pixels 0 to 29 are red, 30 to 49 blue, and the other 50 stay transparent (0) in the
            // 10x10 bitmap.
            b.setPixel(i % 10, i / 10, i < 30 ? Color.RED : Color.BLUE);
        }
        List<Integer> c = Robolectric.buildActivity(AddTextActivity.class).setup().get().getColorsFromImage(b);
        // The last three entries must be exactly transparent, red and blue in any order; the
        // entries before them must include red but not transparent.
        List<Integer> top = c.subList(0, c.size() - 3);
        assertTrue(top.contains(Color.RED));
        assertFalse(top.contains(0));
        assertEquals(new HashSet<>(Arrays.asList(0, Color.RED, Color.BLUE)), new HashSet<>(c.subList(c.size() - 3, c.size())));
    }

    private MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 100 ms of posted work so layout is done before views are touched.
        idle();
        return m;
    }

    private ViewGroup canvas(MainActivity m) {
        return m.findViewById(R.id.screenView);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a tool and builds the activity it started for a result. */
    private <T extends Activity> T open(MainActivity m, int tool, Class<T> cls) {
        m.findViewById(tool).performClick();
        // The start may be posted, so the test waits for it; peek leaves the intent queued for
        // nextStarted to take.
        waitFor("the started activity", () -> shadowOf(m).peekNextStartedActivity() != null);
        request = shadowOf(m).peekNextStartedActivity();
        return nextStarted(m, cls);
    }

    private void back(MainActivity m, Activity from) {
        assertTrue(from.isFinishing());
        // The saved request intent routes the result as the system would.
        shadowOf(m).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private TextView send(MainActivity m, AddTextActivity t, String s) {
        t.editText.setText(s);
        t.findViewById(R.id.sendBotton).performClick();
        back(m, t);
        // Sending leaves m.indexview pointing at the new text.
        return (TextView) canvas(m).getChildAt(m.indexview);
    }

    private GridView stickers(StickerActivity s) {
        GridView grid = s.findViewById(R.id.gridviewStickers);
        // Ready only when both pages (8 stickers) are loaded, more than four cells are laid out
        // and the first cell's image is a bitmap.
        waitFor("both pages of stickers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8
                && grid.getChildCount() > 4 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        return grid;
    }

    /** Picks a 40x40 PNG from the gallery as the picker would hand it back. */
    private ImageView pick(MainActivity m) {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery/" + ++picks);
        // Registered before the pick, so the app reads back exactly these PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        m.findViewById(R.id.imageAddImg).performClick();
        Intent pick = shadowOf(m).getNextStartedActivity();
        // The add-image tool must start an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return (ImageView) canvas(m).getChildAt(m.indexview);
    }

    private void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer: (100,100,200,100) is two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times are zero and the other fields default; the view must report the event as handled.
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
        idle();
    }

    /** Drops v just inside or just right of the trash's hit box. */
    private void dropOnTrash(MainActivity m, View v, boolean inside) {
        int count = canvas(m).getChildCount();
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        View trash = m.findViewById(R.id.btnTrash);
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        // x is the trash's screen x plus 20 plus its width less 1 when inside, or its full width
        // when outside: a trash at x 900 and 60 wide gives 979 or 980.
        touch(v, MotionEvent.ACTION_UP, at[0] + 20 + (inside ? trash.getWidth() - 1 : trash.getWidth()), at[1] + 20);
        // 600 ms lets the removal finish before the children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(inside ? count - 1 : count, canvas(m).getChildCount());
    }
}
