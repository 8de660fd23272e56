/*
 * Drives the file picker as the portal page opens it. setUp starts the app and a platform server
 * and stores the upload server, image size and per-suffix length limits in AppConfigUtil. It also
 * writes two JPEGs and registers FakeMediaProvider under MediaStore's authority, so the picker's
 * media scan sees exactly the listed files. startPicker calls uploadAttachmentFile on the page's
 * bridge with a limits JSON and builds SelectFileActivity from the intent the portal starts;
 * openPicker also waits for two tiles. The tests tap tiles, take photos through the camera intent,
 * press back, and then check the selection, toasts, thumbnails, the waiting dialog and the
 * javascript callback the page receives.
 */
package com.zalbera.webaischool.ui.fileselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.tools.fileselect.FileSelectFactory;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileConstant;
import com.zalbera.webaischool.ui.webviews.SystemWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectFileActivityTest {

    /** MediaStore as the device has it: the test's pictures, videos and music. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static, so the lists outlive a test; setUp clears them each time.
         */
        static final List<String> IMAGES = new ArrayList<String>();
        static final List<String> VIDEOS = new ArrayList<String>();
        static final List<String> MUSIC = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every answer has just these three columns, whatever projection, selection or order
            // the caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE});
            // Each media URI lists its own list's paths with a fixed MIME type; any other URI gets
            // an empty cursor.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : IMAGES) {
                    cursor.addRow(new Object[] {path, new File(path).getName(), "image/jpeg"});
                }
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : VIDEOS) {
                    cursor.addRow(new Object[] {path, new File(path).getName(), "video/mp4"});
                }
            } else if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : MUSIC) {
                    cursor.addRow(new Object[] {path, new File(path).getName(), "audio/mpeg"});
                }
            }
            return cursor;
        }

        /** A file handed to the camera is scanned first (scan_file); the answer here is the file's own Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is not checked; the arg is always taken as a file path.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PlatformServer server;
    private File first;
    private File second;
    /** The system WebView inside the portal's tbs WebView. */
    private android.webkit.WebView page;
    /**
     * Kept so that a test can recreate the picker.
     */
    private ActivityController<SelectFileActivity> pickerController;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        // As the fetched app config stores it.
        AppConfigUtil appConfig = SingletonFactory.getInstance(AppConfigUtil.class);
        // Uploads go to this server; the tests expect remote URLs under its /files/ path.
        appConfig.setValue("dls_wan", server.getBaseUrl());
        appConfig.setValue("maischool_upload_image_size", "1024");
        // Per-suffix limits written as suffix:value pairs.
        appConfig.setValue("file_maxlength", "jpg:5,png:5,mp3:10,mp4:20");

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        first = writeImage(new File(pictures, "first.jpg"));
        // Two pictures give openPicker its two tiles.
        second = writeImage(new File(pictures, "second.jpg"));
        FakeMediaProvider.IMAGES.clear();
        FakeMediaProvider.IMAGES.add(first.getPath());
        FakeMediaProvider.IMAGES.add(second.getPath());
        FakeMediaProvider.VIDEOS.clear();
        FakeMediaProvider.MUSIC.clear();
        // Registering under MediaStore.AUTHORITY makes the picker's queries reach this provider.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void twoPickedPicturesAreUploadedAndHandedToThePage() throws Exception {
        SelectFileActivity picker = openPicker(
                "{\"imgLimit\":3,\"audioLimit\":1,\"videoLimit\":1,\"limitType\":\"0\"}");
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // Tapping tiles 0 and 1 selects both pictures, within the image limit of 3.
        tap(grid, 0);
        tap(grid, 1);
        // Finishing starts the uploads; the result is reported to the page afterwards.
        AppTestSupport.tap(picker.findViewById(R.id.select_finish_text));

        // Waits until the page has loaded the javascript: URL that calls the callback named in
        // startPicker.
        AppTestSupport.idleUntil(() -> {
            String url = shadowOf(page).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:onUploaded(");
        }, 20000);
        String js = shadowOf(page).getLastLoadedUrl();
        assertNotNull(js);
        // The callback receives a JSON array of the uploaded files.
        assertTrue(js, js.startsWith("javascript:onUploaded([") && js.endsWith("])"));
        assertTrue(js, js.contains("\"filePath\":\"" + first.getPath() + "\""));
        assertTrue(js, js.contains("\"filePath\":\"" + second.getPath() + "\""));
        // Takes the first remoteURL value, from just after its opening quote up to the next quote.
        int at = js.indexOf("\"remoteURL\":\"") + "\"remoteURL\":\"".length();
        String remoteUrl = js.substring(at, js.indexOf('"', at));
        assertTrue(js, remoteUrl.startsWith(server.getBaseUrl() + "/files/"));
        // The remote URL ends with the file's name, which tells which local file it came from.
        File local = remoteUrl.endsWith("/" + first.getName()) ? first : second;
        // Downloads the uploaded file from the server and compares it byte for byte with the local
        // one.
        try (InputStream in = new URL(remoteUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(local.toPath()), in.readAllBytes());
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPictureBeyondTheImageLimitIsRefused() throws Exception {
        // The total cap (1 + 1) would take two files; the image limit takes one.
        SelectFileActivity picker = openPicker(
                "{\"imgLimit\":1,\"audioLimit\":1,\"videoLimit\":0,\"limitType\":\"1\"}");
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        tap(grid, 0);
        tap(grid, 1);

        // Only the first tap was kept, because the image limit of 1 refused the second.
        assertEquals(1, FileSelectFactory.getFileSelectManager().getSelectFile().size());
        // The refusal is shown as a toast with a custom view whose text is in toast_text.
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(picker.getString(R.string.upload_file_sizelimit),
                ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void musicAfterARowOfAnotherSuffixIsStillListed() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        FakeMediaProvider.MUSIC.add(new File(music, "first.MP3").getPath());
        FakeMediaProvider.MUSIC.add(new File(music, "second.mp3").getPath());
        // The .MP3 row comes first and its suffix differs in case; openPicker's check of exactly
        // two tiles shows that the two .mp3 rows after it are still listed.
        FakeMediaProvider.MUSIC.add(new File(music, "third.mp3").getPath());

        // The picker lists the two .mp3 files.
        openPicker("{\"imgLimit\":0,\"audioLimit\":3,\"videoLimit\":0,\"limitType\":\"3\"}");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTakenPhotoWithinTheSizeLimitIsKeptAndUploaded() throws Exception {
        // The camera folder gives two tiles, the camera at 0 and the earlier photo at 1, which
        // openPicker waits for.
        addCameraFolder();
        SelectFileActivity picker = openPicker(
                "{\"imgLimit\":3,\"audioLimit\":1,\"videoLimit\":1,\"limitType\":\"0\"}");
        // The device turns while the camera is open: the picker is made again and gets an answer with no photo.
        Intent camera = openCamera(picker);
        // The old activity is destroyed, so the reference is taken again from the controller.
        pickerController.recreate();
        picker = pickerController.get();
        // Result OK with no data, and the camera has written no file.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // The rebuilt picker must again show at least the camera and the earlier photo.
        assertTrue(AppTestSupport.idleUntil(() -> grid.getAdapter().getCount() >= 2, 20000));

        // 40x30 is within the configured 1024.
        File photo = takePhoto(picker);
        // The taken photo alone is selected.
        assertEquals(Collections.singletonList(photo), FileSelectFactory.getFileSelectManager().getSelectFile());
        // Still 40 px wide, so a photo within the limit is not scaled.
        assertEquals(40, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        AppTestSupport.tap(picker.findViewById(R.id.select_finish_text));
        // The preview stays on screen during the upload and draws.
        picker.findViewById(R.id.show_image).draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        // String.valueOf turns a not-yet-loaded null into "null", so the check stays false instead
        // of throwing.
        assertTrue(AppTestSupport.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .contains("\"filePath\":\"" + photo.getPath() + "\""), 20000));
    }

    @Test
    public void theBackKeyWithdrawsAPhotoTakenWithNoLimitsGiven() throws Exception {
        addCameraFolder();
        // The page gives no limits.
        SelectFileActivity picker = openPicker(null);
        // With no limits given, the photo is still selected.
        File photo = takePhoto(picker);
        assertEquals(Collections.singletonList(photo), FileSelectFactory.getFileSelectManager().getSelectFile());

        // Back needs both the down and the up event.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Back withdraws the taken photo from the selection and closes the picker.
        assertTrue(FileSelectFactory.getFileSelectManager().getSelectFile().isEmpty());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theWaitingDialogClosesWhenNoPicturesAreFound() throws Exception {
        // Empties the two pictures setUp added.
        FakeMediaProvider.IMAGES.clear();
        // startPicker, not openPicker, because openPicker requires two tiles.
        SelectFileActivity picker = startPicker(
                "{\"imgLimit\":3,\"audioLimit\":1,\"videoLimit\":1,\"limitType\":\"1\"}");

        // Done once no dialog that was shown is still showing, meaning the waiting dialog has been
        // dismissed.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 20000));
        assertEquals(0, ((GridView) picker.findViewById(R.id.id_gridView)).getAdapter().getCount());
    }

    @Test
    public void aVideoTileScrolledAwayAndBackKeepsItsOwnThumbnail() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        String[] videos = new String[2];
        for (int i = 0; i < 2; i++) {
            // The files exist only so their paths can be listed; the shadow retriever answers by
            // path from the data added below.
            videos[i] = writeImage(new File(movies, "clip" + i + ".mp4")).getPath();
            FakeMediaProvider.VIDEOS.add(videos[i]);
        }
        // The first video gives no picture; the second a blue one.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addMetadata(videos[1], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(videos[1], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(videos[1], MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is registered at 500000 µs, which is 500 ms, half the declared 1000 ms
        // duration.
        ShadowMediaMetadataRetriever.addFrame(videos[1], 500000, frame);
        SelectFileActivity picker = openPicker(
                "{\"imgLimit\":3,\"audioLimit\":1,\"videoLimit\":1,\"limitType\":\"2\"}");
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // Position 1 is the second video, the one with a picture.
        View row = grid.getAdapter().getView(1, null, grid);
        ImageView tile = (ImageView) row.findViewById(R.id.id_item_image);
        // shown() reads the top-left pixel; waits until the blue frame is on the tile.
        assertTrue(AppTestSupport.idleUntil(() -> shown(tile) == Color.BLUE, 20000));

        // Scrolled: the row shows the first video, then the second again (from the cache) before the first
        // video's look-up has ended; that look-up then ends.
        grid.getAdapter().getView(0, row, grid);
        grid.getAdapter().getView(1, row, grid);
        // Gives the slow look-up for video 0 time to end, then delivers its result on the main
        // looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The late result for video 0 did not replace what the reused row now shows.
        assertEquals(Color.BLUE, shown(tile));
    }

    /** The colour of the picture a tile shows, 0 for none. */
    private static int shown(ImageView view) {
        // The pictures are solid colours, so the pixel at (0, 0) gives the colour; 0 when no
        // bitmap is shown.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** A DCIM/Camera picture: that folder opens first, its first tile the camera. */
    private static void addCameraFolder() throws Exception {
        File cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Set once per process from the storage path, which here is new for each test.
        FileConstant.CAMERA_IMAGE = cameraDir.getPath();
        cameraDir.mkdirs();
        // The earlier photo is the camera folder's second tile.
        FakeMediaProvider.IMAGES.add(writeImage(new File(cameraDir, "earlier.jpg")).getPath());
    }

    /** The camera tile tapped: the camera's intent. */
    private static Intent openCamera(SelectFileActivity picker) {
        // Tile 0 of the camera folder is the camera.
        tap((GridView) picker.findViewById(R.id.id_gridView), 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** A 40x30 photo taken: the camera writes it where it was told and the picker gets the answer. */
    private static File takePhoto(SelectFileActivity picker) throws Exception {
        Intent camera = openCamera(picker);
        // The camera would write to the Uri in EXTRA_OUTPUT, so a 40x30 JPEG is written at that
        // path.
        File photo = writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Result OK with null data; the picker has to find the photo at the path it handed out.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** The portal page's call; then the picker it opens. */
    private SelectFileActivity startPicker(String limits) {
        // pageOf gives the system WebView inside the portal, whose loaded URLs the tests read.
        SystemWebView portal = AppTestSupport.openPortal(server);
        page = AppTestSupport.pageOf(portal);
        // "onUploaded" is the name that later appears in the javascript: callback URL.
        AppTestSupport.bridgeOf(page).uploadAttachmentFile("onUploaded", limits);
        Intent started = shadowOf(portal).getNextStartedActivity();
        assertEquals(SelectFileActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the create, start and resume steps.
        pickerController = Robolectric.buildActivity(SelectFileActivity.class, started).setup();
        return pickerController.get();
    }

    /** The picker the portal page opens, once the scan has shown two files. */
    private SelectFileActivity openPicker(String limits) throws Exception {
        SelectFileActivity picker = startPicker(limits);
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // The wait ends after 20 s at most; the assert that follows reports a short count.
        AppTestSupport.idleUntil(() -> grid.getAdapter().getCount() >= 2, 20000);
        assertEquals(2, grid.getAdapter().getCount());
        return picker;
    }

    /** A tap on the picture of the grid's tile at position. */
    private static void tap(GridView grid, int position) {
        // A null convertView builds a fresh row, whose image view carries the click handler.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image).performClick();
        // Runs what the click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeImage(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The colour comes from the file name's hash with the alpha forced to 0xff, so each file
        // is opaque and coloured after its own name.
        bitmap.eraseColor(file.getName().hashCode() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
