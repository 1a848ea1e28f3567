/*
 * Frame editor that puts the user's photo behind the frame chosen in Frames_Selection and saves
 * the result. On create it reads MainActivity.photo_bitmap, or photo_path when the bitmap is null,
 * and picks the frame drawable from Frames_Selection.flag_counter. The photo can be dragged by
 * touch, and two seekbars set its transparency and edge blur. Each blur is redrawn from
 * scaledBitmap with applyBlurMask. Saving captures the frame layout's drawing cache, writes it as
 * a JPEG under EidFrames on external storage and starts a media scan. The scan callback opens
 * Share_Photo with the file path.
 */
package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class Pakistan_Frames extends Activity implements View.OnClickListener {

    ImageView saveButton, selectFlagButton, galleryImage, frameImage;
    FrameLayout frameLayout;
    /**
     * Holds the frame layout's drawing cache. It stays valid only while the cache is enabled.
     */
    Bitmap savedBitmap;
    /**
     * The screen-sized photo that every blur starts from, so blurs never stack. It stays null when
     * the photo came from photo_path, which turns the blur seekbar into a no-op.
     */
    Bitmap scaledBitmap;
    SeekBar blendSeekBar, blurSeekBar;
    InterstitialAd interstitialAd;

    private InterstitialAd createNewIntAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClosed() {
                loadIntAdd();
            }
        });
        return interstitialAd;
    }

    private void loadIntAdd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView. Requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pakflag_frame);


        frameLayout = findViewById(R.id.flag_frame);
        selectFlagButton = findViewById(R.id.select_flag);
        saveButton = findViewById(R.id.save_photo);

        blurSeekBar = findViewById(R.id.seekbar_blend1);
        // Starts at 50 to match the radius of the first blur applied in onCreate.
        blurSeekBar.setProgress(50);


        galleryImage = findViewById(R.id.galleryphoto);
        galleryImage.setOnTouchListener(new MultiTouchListener());
        frameImage = findViewById(R.id.framephoto);


        selectFlagButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);


        try {
            if (MainActivity.photo_bitmap == null) {
                // When photo_path is also null, new File throws NullPointerException. The catch
                // below then leaves the photo view empty.
                Picasso.with(this).load(new File(MainActivity.photo_path)).fit().into(galleryImage);
            } else {
                galleryImage.setImageBitmap(MainActivity.photo_bitmap);
                // This runs in onCreate, before the first layout pass, so frameLayout.getHeight()
                // is still 0 and scaling uses the full screen height.
                scaledBitmap = scaleToScreen(MainActivity.photo_bitmap);
                galleryImage.setImageBitmap(applyBlurMask(scaledBitmap, 50));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        interstitialAd = createNewIntAd();
        loadIntAdd();

        //**********SeekBar Transparency Code************//
        blendSeekBar = findViewById(R.id.seekbar_blend);
        blendSeekBar.setMax(255);
        blendSeekBar.setProgress(125);
        galleryImage.setAlpha(150);
        blendSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverts the slider, so moving right fades the photo. Progress 200 on the 255
                // maximum gives alpha 55, and progress 0 gives fully opaque 255.
                int transparency = blendSeekBar.getMax() - progress;

                // On API 16 and below the older ImageView.setAlpha(int) is used. Later versions
                // use setImageAlpha. Both take 0 to 255.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    galleryImage.setAlpha(transparency);
                } else {
                    galleryImage.setImageAlpha(transparency);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //**********SeekBar Blur Code************//
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no photo bitmap there is nothing to blur.
                if (scaledBitmap == null) {
                    return;
                }
                // BlurMaskFilter needs a radius above 0, so a progress of 0 falls back to 50. Any
                // other value becomes the radius, for example 120 blurs the edges over about 120
                // px.
                if (progress == 0) {
                    galleryImage.setImageBitmap(applyBlurMask(scaledBitmap, 50));
                } else {
                    galleryImage.setImageBitmap(applyBlurMask(scaledBitmap, progress));
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only counters 1 to 14 have a frame. Any other value, such as the initial 0, leaves
        // frameImage without a background.
        switch (Frames_Selection.flag_counter) {
            case 1:
                frameImage.setBackgroundResource(R.drawable.eid_azuha1);
                break;
            case 2:
                frameImage.setBackgroundResource(R.drawable.eid_azuha2);
                break;
            case 3:
                frameImage.setBackgroundResource(R.drawable.eid_azuha3);
                break;
            case 4:
                frameImage.setBackgroundResource(R.drawable.eid_azuha4);
                break;
            case 5:
                frameImage.setBackgroundResource(R.drawable.eid_azuha5);
                break;
            case 6:
                frameImage.setBackgroundResource(R.drawable.eid_azuha6);
                break;
            case 7:
                frameImage.setBackgroundResource(R.drawable.eid_azuha7);
                break;
            case 8:
                frameImage.setBackgroundResource(R.drawable.eid_azuha8);
                break;
            case 9:
                frameImage.setBackgroundResource(R.drawable.eid_azuha9);
                break;
            case 10:
                frameImage.setBackgroundResource(R.drawable.eid_azuha10);
                break;
            case 11:
                frameImage.setBackgroundResource(R.drawable.eid_azuha11);
                break;
            case 12:
                frameImage.setBackgroundResource(R.drawable.eid_azuha12);
                break;
            case 13:
                frameImage.setBackgroundResource(R.drawable.eid_azuha13);
                break;
            case 14:
                frameImage.setBackgroundResource(R.drawable.eid_azuha14);
                break;

        }
    }

    // Scales the bitmap to fit the screen area left beside the frame layout, keeping its aspect ratio
    Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        // The frame layout's height is taken off the height available to the photo.
        float screenHeight = metrics.heightPixels - frameLayout.getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float bitmapRatio = bitmapWidth / bitmapHeight;
        float inverseRatio = bitmapHeight / bitmapWidth;

        // Example on a 1080x1920 screen. 2000x1500 is wider than the screen and becomes 1080x810.
        // 600x400 fits, and its ratio 1.5 > 0.75 scales it up to 1080x720. 300x600 has
        // inverseRatio = 2 > 1.5 and becomes 960x1920.
        if (bitmapWidth > screenWidth) {
            screenHeight = screenWidth * inverseRatio;
        } else if (bitmapHeight > screenHeight) {
            screenWidth = screenHeight * bitmapRatio;
        } else if (bitmapRatio > 0.75f) {
            screenHeight = screenWidth * inverseRatio;
        } else if (inverseRatio > 1.5f) {
            screenWidth = screenHeight * bitmapRatio;
        } else {
            screenHeight = screenWidth * inverseRatio;
        }

        // The float sizes are truncated to whole pixels. Passing false turns off bilinear
        // filtering, so the scaling is faster but coarser.
        return Bitmap.createScaledBitmap(bitmap, (int) screenWidth, (int) screenHeight, false);

    }

    // Returns a copy of the bitmap whose edges fade out with a blur of the given radius
    Bitmap applyBlurMask(Bitmap bm, int intensity) {

        // Starts fully transparent and the same size as the source. Only the area the blurred path
        // covers ends up with visible photo pixels.
        Bitmap mask = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());

        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setMaskFilter(new BlurMaskFilter(intensity, BlurMaskFilter.Blur.NORMAL));

        Path path = new Path();
        // Traces a rectangle inset by intensity on every side. For a 1080x720 bitmap with
        // intensity 50 it runs from (50,50) to (1030,670), and the blur then softens its border
        // across about 50 px.
        path.moveTo(intensity, intensity);
        path.lineTo(canvas.getWidth() - intensity, intensity);
        path.lineTo(canvas.getWidth() - intensity, canvas.getHeight() - intensity);
        path.lineTo(intensity, canvas.getHeight() - intensity);
        path.lineTo(intensity, intensity);
        path.close();

        canvas.drawPath(path, paint);

        // SRC_IN keeps photo pixels only where the mask already has alpha, scaled by that alpha.
        // Inside the rectangle the photo stays solid, and toward the edges it fades to
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bm, 0, 0, paint);

        return mask;

    }

    @Override
    public void onClick(View v) {

        // Both buttons show the interstitial first, if one is loaded, before doing their action.
        switch (v.getId()) {
            case R.id.select_flag:
                showIntAdd();
                // Closes the editor, so Frames_Selection, which started it, shows again for
                // another choice.
                finish();
                break;
            case R.id.save_photo:
                showIntAdd();
                // The cache must be enabled before getDrawingCache returns the rendered layout.
                // saveImage disables it again only after compressing, because the bitmap belongs
                // to that cache.
                frameLayout.setDrawingCacheEnabled(true);
                savedBitmap = frameLayout.getDrawingCache();
                saveImage(savedBitmap);
                break;

            default:
                break;
        }

    }


    private void saveImage(Bitmap bitmap) {
        // mkdirs returns false when the folder already exists, and its result is not checked. A
        // real failure to create it surfaces as the FileOutputStream exception below, which gets
        // the "not saved" toast.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/EidFrames");
        file.mkdirs();
        // Names run from Image-0.jpg to Image-9999.jpg. A name that is taken is drawn again, so
        // no earlier image is replaced.
        int number = new Random().nextInt(10000);
        final String fileName = "Image-" + number + ".jpg";
        file = new File(file, fileName);
        while (file.exists()) {
            file = new File(file.getParentFile(), "Image-" + new Random().nextInt(10000) + ".jpg");
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // compress reports a failed write by returning false.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Throwing here sends a failed compress to the same catch as a failed stream. The user
            // then gets the toast, and the cache is still disabled.
            if (!written) {
                throw new IOException("JPEG not written");
            }


        } catch (Exception e) {
            e.printStackTrace();
            frameLayout.setDrawingCacheEnabled(false);
            Toast.makeText(this, "image not saved", Toast.LENGTH_LONG).show();
            return;
        }
        frameLayout.setDrawingCacheEnabled(false);
        // The file is scanned after a successful write so the gallery lists it. Share_Photo opens
        // from the scan callback, not from here.
        scanFile(file.getAbsolutePath());
    }


    /**
     * The scanned path comes back in the callback and is passed as the "pathpak" extra, which
     * Share_Photo reads. The scanned Uri is not used.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent intent = new Intent(Pakistan_Frames.this, Share_Photo.class);
                        intent.putExtra("pathpak", path);
                        startActivity(intent);
                    }
                });
    }


    /**
     * With no loaded ad, the action goes on with no ad. After showing, a load is requested on the
     * shown object and the field is replaced by a fresh ad, which is loaded when the shown one
     * closes.
     */
    public void showIntAdd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadIntAdd();
            interstitialAd = createNewIntAd();
        }
    }
}
