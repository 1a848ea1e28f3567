/*
 * Drives the photo-frame app end to end under Robolectric. The start screen takes a photo from the
 * gallery or the camera, the frame grid picks one of fourteen frames, the editor lays the photo
 * under that frame, and the share screen shows, sends, deletes or sets the saved JPEG as
 * wallpaper. Each screen is reached as Android would reach it: follow pops the intent that the
 * previous activity started, checks its target and builds that activity from it. The photo and the
 * chosen frame pass between screens through the static fields MainActivity.photo_bitmap and
 * Frames_Selection.flag_counter, which the tests set through the UI before reading them.
 */
package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * NATIVE graphics gives bitmaps real pixels, and the sameAs and getPixel checks compare those
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EidFramesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // ---- Start screen ----

    @Test
    public void launcherOpensStartScreenAndAsksPermissions() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(main.findViewById(R.id.pickgallery));
        assertNotNull(main.findViewById(R.id.camera_capture));
        // This test grants nothing, so the start screen must ask the system. The recorded request
        // has to list camera first and storage second.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.CAMERA", asked[0]);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked[1]);
    }

    @Test
    public void galleryPhotoOpensFrameGrid() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.pickgallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, pick.requestCode);

        // The field is static and may still hold a bitmap from another test, so it is cleared
        // first; that way the check below can only pass if this result decoded the picked file.
        MainActivity.photo_bitmap = null;
        // A real JPEG behind a file Uri, which is the kind of data a picker returns.
        File photo = writeJpeg(new File(app.getCacheDir(), "picked.jpg"), 0xFF3366CC);
        main.onActivityResult(pick.requestCode, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(MainActivity.photo_bitmap);
        follow(main, Frames_Selection.class);
    }

    @Test
    public void galleryErrorsKeepStartScreen() {
        MainActivity main = launch();
        main.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // No app can pick an image.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The start screen has to answer with this toast and stay open.
        main.findViewById(R.id.pickgallery).performClick();
        assertEquals("Error! Please Select Any Other Image", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cameraPhotoOpensFrameGrid() {
        MainActivity main = launch();
        main.findViewById(R.id.camera_capture).performClick();
        // No activity is registered for image capture yet, so the click must start nothing.
        assertNull("no camera app, no intent", shadowOf(main).getNextStartedActivity());

        ActivityInfo camera = new ActivityInfo();
        camera.packageName = "camera.app";
        camera.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs CATEGORY_DEFAULT because implicit intents passed to startActivity only
        // resolve to filters that carry it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(camera.packageName, camera.name), capturing);
        main.findViewById(R.id.camera_capture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Empties the queue so the next intent that follow reads is the one the photo result
        // starts.
        shadowOf(main).clearNextStartedActivities();

        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A camera app without an output Uri returns its small bitmap in the "data" extra, so the
        // result mimics that.
        main.onActivityResult(capture.requestCode, RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertTrue(thumbnail.sameAs(MainActivity.photo_bitmap));
        follow(main, Frames_Selection.class);

        main.onActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled capture opens nothing", shadowOf(main).getNextStartedActivity());
    }

    // ---- Frame grid ----

    @Test
    public void gridShowsFourteenFramesAndTapOpensEditor() {
        Frames_Selection grid = follow(cameraPhoto(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)),
                Frames_Selection.class);
        GridView gridView = grid.findViewById(R.id.gridView);
        // Fourteen items whose titles count from 1: position 0 is "Eid Mubarik 1" and position 13
        // holds frame 14 with drawable eid_azuha14.
        assertEquals(14, gridView.getCount());
        assertEquals("Eid Mubarik 1", ((TextView) gridView.getChildAt(0).findViewById(R.id.text)).getText().toString());
        ImageItem last = (ImageItem) gridView.getItemAtPosition(13);
        assertEquals("Eid Mubarik 14", last.getTitle());
        assertTrue(last.getImage().sameAs(BitmapFactory.decodeResource(grid.getResources(), R.drawable.eid_azuha14)));

        // Position 4 must store frame number 5, so positions map to one-based frame numbers;
        // openEditor clicks frame - 1 for the same reason.
        gridView.performItemClick(null, 4, 4);
        assertEquals(5, Frames_Selection.flag_counter);
        follow(grid, Pakistan_Frames.class);
    }

    // ---- Editor ----

    @Test
    public void editorLaysPhotoUnderChosenFrameWithTransparency() {
        Bitmap photo = solid(60, 40, 0xFFCC3300);
        Pakistan_Frames editor = openEditor(photo, 5);
        // The frame sits as the background of frameImage, and for frame 5 it must be drawable
        // eid_azuha5.
        Bitmap frame = ((BitmapDrawable) editor.frameImage.getBackground()).getBitmap();
        assertTrue(frame.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.eid_azuha5)));
        Bitmap shown = shownPhoto(editor);
        // Before any bar moves, the shown photo is the screen-scaled photo masked with blur 50.
        assertTrue(shown.sameAs(editor.applyBlurMask(editor.scaleToScreen(photo), 50)));

        ((SeekBar) editor.findViewById(R.id.seekbar_blend)).setProgress(55);
        assertEquals(200, editor.galleryImage.getImageAlpha());
    }

    @Test
    public void blurBarRedrawsPhotoAndZeroFallsBackToFifty() {
        Pakistan_Frames editor = openEditor(solid(60, 40, 0xFFCC3300), 1);
        SeekBar blur = editor.findViewById(R.id.seekbar_blend1);
        // The blur-50 image is computed up front so that, after the bar moves, it can show both
        // that 20 differs from it and that 0 falls back to it.
        Bitmap atFifty = editor.applyBlurMask(editor.scaledBitmap, 50);
        blur.setProgress(20);
        assertTrue(shownPhoto(editor).sameAs(editor.applyBlurMask(editor.scaledBitmap, 20)));
        assertFalse(shownPhoto(editor).sameAs(atFifty));
        blur.setProgress(0);
        assertTrue(shownPhoto(editor).sameAs(atFifty));

        // A camera that returns no thumbnail leaves the editor with no photo to blur.
        Pakistan_Frames empty = openEditor(null, 1);
        ((SeekBar) empty.findViewById(R.id.seekbar_blend1)).setProgress(20);
        // With a null camera photo, moving the blur bar draws nothing into galleryImage and must
        // not throw.
        assertNull(empty.galleryImage.getDrawable());
    }

    @Test
    public void photoMovesAndZoomsUnderFingers() {
        Pakistan_Frames editor = openEditor(solid(60, 40, 0xFFCC3300), 2);
        View photo = editor.galleryImage;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        // One finger moved from (10,10) to (30,50), so the photo follows by 20 and 40.
        assertEquals(20f, photo.getTranslationX(), 0.01f);
        assertEquals(40f, photo.getTranslationY(), 0.01f);

        // A second finger (pointer index 1) goes down 100 px to the right of the first. When it
        // moves to 200 px away, the spread doubles, so both scales must reach 2.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 130, 50));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50, 230, 50));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
    }

    @Test
    public void framesButtonClosesEditor() {
        Pakistan_Frames editor = openEditor(solid(60, 40, 0xFFCC3300), 3);
        editor.findViewById(R.id.select_flag).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    @Config(shadows = CompletingMediaScanner.class)
    public void saveWritesJpegAndScanHandsPathToShareScreen() throws Exception {
        Pakistan_Frames editor = openEditor(solid(60, 40, 0xFFCC3300), 7);
        // A file in the folder's place makes the write fail: nothing is scanned or opened.
        File blocked = new File(Environment.getExternalStorageDirectory(), "EidFrames");
        blocked.getParentFile().mkdirs();
        // A plain file at the folder's path keeps the folder from being created.
        assertTrue(blocked.createNewFile());
        editor.findViewById(R.id.save_photo).performClick();
        assertEquals("image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The file is removed so the second save can create the folder and write.
        assertTrue(blocked.delete());

        // Because CompletingMediaScanner calls back at once, the share screen has already been
        // started by the time this click returns.
        editor.findViewById(R.id.save_photo).performClick();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "EidFrames").listFiles();
        // Exactly one file exists, which shows that the failed first save left nothing behind.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved JPEG is as wide as frameLayout, so the framed layout is written at its
        // on-screen width.
        assertEquals(editor.frameLayout.getWidth(), options.outWidth);

        Share_Photo share = follow(editor, Share_Photo.class);
        assertEquals(saved[0].getAbsolutePath(), share.getIntent().getStringExtra("pathpak"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scaleToScreenKeepsAspectRatioInEachBranch() {
        // Before layout the frame has no height, so the whole 1080x1920 screen counts.
        Pakistan_Frames editor = Robolectric.buildActivity(Pakistan_Frames.class).create().get();
        // On the 1080x1920 screen each result keeps the source ratio. Worked numbers: 2000x1500
        // becomes 1080 wide and 1500*1080/2000 = 810 high; 1000x2400 becomes 1920 high and
        // 1000*1920/2400 = 800 wide; 600x400 grows to 1080 by 720; 300x600 grows to 960 by 1920;
        // 500x700 reaches 1080 by 1512, still under 1920.
        assertSize(1080, 810, editor.scaleToScreen(solid(2000, 1500, 0)));   // wider than the screen
        assertSize(800, 1920, editor.scaleToScreen(solid(1000, 2400, 0)));   // taller than the screen
        assertSize(1080, 720, editor.scaleToScreen(solid(600, 400, 0)));     // fits, wide
        assertSize(960, 1920, editor.scaleToScreen(solid(300, 600, 0)));     // fits, tall
        assertSize(1080, 1512, editor.scaleToScreen(solid(500, 700, 0)));    // fits, in between
    }

    @Test
    public void blurMaskFadesEdgesAndKeepsCentre() {
        Bitmap photo = solid(200, 200, 0xFFFF0000);
        Bitmap masked = new Pakistan_Frames().applyBlurMask(photo, 20);
        assertEquals(0xFFFF0000, masked.getPixel(100, 100));
        // >>> 24 keeps only the alpha byte, as an unsigned value from 0 to 255.
        int corner = masked.getPixel(0, 0) >>> 24;
        int edge = masked.getPixel(20, 100) >>> 24;
        // With radius 20, the corner must be almost fully transparent, a pixel 20 px in from the
        // edge half faded, and the centre fully opaque.
        assertTrue("corner alpha " + corner + ", edge alpha " + edge, corner < 8 && edge > 64 && edge < 192);
        // The source bitmap stays unchanged, so applyBlurMask draws into a new bitmap.
        assertEquals(0xFFFF0000, photo.getPixel(0, 0));
    }

    // ---- Share screen ----

    @Test
    public void shareScreenShowsPhotoAndSendsIt() throws Exception {
        File photo = savedPhoto();
        Share_Photo share = openShare(photo);
        ImageView shown = share.findViewById(R.id.framephoto);
        // Picasso decodes on its own threads. Each round gives them real time to finish, then
        // advances the main looper past the 200 ms batch delay, for at most 100 rounds.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            // Picasso hands its decoded images on in batches, 200 ms apart on the clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull("Picasso shows the saved file", shown.getDrawable());

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent that carries the saved file's Uri as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareScreenWithoutPathCloses() {
        // Without a "pathpak" extra the share screen finishes right away.
        assertTrue(Robolectric.buildActivity(Share_Photo.class).setup().get().isFinishing());
    }

    @Test
    public void recreatedShareScreenKeepsItsPhoto() throws Exception {
        File photo = savedPhoto();
        // recreate() destroys and rebuilds the activity from the same intent. Deleting afterwards
        // shows that the rebuilt screen still points at the same file.
        Share_Photo share = Robolectric.buildActivity(Share_Photo.class, shareIntent(photo)).setup().recreate().get();
        assertFalse(share.isFinishing());
        share.findViewById(R.id.delete).performClick();
        assertFalse(photo.exists());
    }

    @Test
    public void deleteRemovesPhotoAndCloses() throws Exception {
        File photo = savedPhoto();
        Share_Photo share = openShare(photo);
        share.findViewById(R.id.delete).performClick();
        assertFalse(photo.exists());
        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void failedDeleteSaysSoAndStays() throws Exception {
        // A folder that still holds a file cannot be deleted.
        File folder = new File(app.getCacheDir(), "Image-1.jpg");
        // Writing a file inside makes the folder, and a non-empty folder cannot be deleted.
        writeJpeg(new File(folder, "inside.jpg"), 0);
        Share_Photo share = openShare(folder);
        share.findViewById(R.id.delete).performClick();
        assertTrue(folder.exists());
        assertEquals("file not deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void wallpaperButtonSetsSavedPhoto() throws Exception {
        File photo = savedPhoto();
        Share_Photo share = openShare(photo);
        share.findViewById(R.id.wallpaper).performClick();
        assertEquals("Wallpaper set sucessfully", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The saved photo is compared with the decoded file, not with the bitmap written by
        // writeJpeg, because JPEG compression changes pixels.
        assertTrue(wallpaper.sameAs(BitmapFactory.decodeFile(photo.getPath())));
    }

    // ---- Helpers ----

    /** Completes each scan at once, as the system's media scanner does once it has scanned. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        /**
         * Reports only the first path, with a null Uri, and does so at once on the calling thread.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], null);
        }
    }

    /** Starts the launcher as Android does, for a user who has granted its permissions. */
    private MainActivity launch() {
        // With both permissions granted, the permission request is answered as granted at once,
        // and no system request is recorded.
        shadowOf(app).grantPermissions(
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, as a real launch
        // would.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private MainActivity cameraPhoto(Bitmap photo) {
        MainActivity main = launch();
        // Skips the camera app by delivering its result directly. A null photo leaves the "data"
        // extra null, which is how the null-photo editor case is built.
        main.onActivityResult(MainActivity.REQUEST_IMAGE_CAPTURE, RESULT_OK, new Intent().putExtra("data", photo));
        return main;
    }

    private Pakistan_Frames openEditor(Bitmap photo, int frame) {
        Frames_Selection grid = follow(cameraPhoto(photo), Frames_Selection.class);
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, frame - 1, frame - 1);
        return follow(grid, Pakistan_Frames.class);
    }

    /** The intent that the editor's save hands to the share screen. */
    private Intent shareIntent(File photo) {
        // Uses the same extra key that the editor's save puts on the intent it starts.
        return new Intent(app, Share_Photo.class).putExtra("pathpak", photo.getPath());
    }

    private Share_Photo openShare(File photo) {
        return Robolectric.buildActivity(Share_Photo.class, shareIntent(photo)).setup().get();
    }

    private static Bitmap shownPhoto(Pakistan_Frames editor) {
        // The cast holds only while galleryImage shows a BitmapDrawable; a null drawable fails
        // here.
        return ((BitmapDrawable) editor.galleryImage.getDrawable()).getBitmap();
    }

    private static File savedPhoto() throws Exception {
        // Uses the EidFrames folder and the Image- name pattern that the editor's save writes.
        return writeJpeg(new File(Environment.getExternalStorageDirectory(), "EidFrames/Image-1.jpg"), 0xFF3366CC);
    }

    private static File writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 solid image at JPEG quality 95; try-with-resources closes the stream even if
            // compress throws.
            solid(64, 48, color).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is set to the given ARGB color, so any edge or corner check compares against
        // a known value.
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Both dimensions are compared as one "WxH" string, so a failure shows the whole size at
        // once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x,y pairs, with pointer i getting id i; a trailing odd value is
        // dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Builds the event with zero times, meta state, button state, device, edge flags, source
        // and flags, and with a precision of 1 on both axes.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
