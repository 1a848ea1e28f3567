/*
 * Start screen where the user supplies a photo, either picked and cropped through the CropImage
 * library or taken with the camera. It asks for camera and storage permissions on create, but the
 * buttons work whatever the answer. Both result paths in onActivityResult decode a bitmap into the
 * static photo_bitmap and then open Frames_Selection. Pakistan_Frames later reads photo_bitmap,
 * and it falls back to photo_path only when the bitmap is null. A native express ad loads on
 * create, and an interstitial is kept loading and is shown when a photo result arrives.
 */
package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class MainActivity extends ActivityManagePermission {

    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int SELECT_GALLERY_GALLAERY = 7;
    /**
     * Static state shared with Pakistan_Frames, which loads from this path only when photo_bitmap
     * is null. Nothing in this class sets it.
     */
    public static String photo_path = null;
    public static Bitmap photo_bitmap = null;

    ImageView galleryButton, cameraButton;
    InterstitialAd interstitialAd;


    /**
     * The close handler reloads through the field. After showIntAdd, the field already holds the
     * replacement ad.
     */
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

    private void open_camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app can handle the intent, the tap does nothing. Without this check,
        // startActivityForResult would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        native_ads();


        // All three callbacks are empty, so denial blocks nothing here. A denied permission only
        // shows up later, as a failing camera or gallery action.
        askCompactPermissions(new String[]{"android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"},
                new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        //permission granted
                    }

                    @Override
                    public void permissionDenied() {
                        //permission denied

                    }

                    @Override
                    public void permissionForeverDenied() {
                        //permission denied forever
                    }
                });
        galleryButton = findViewById(R.id.pickgallery);
        cameraButton = findViewById(R.id.camera_capture);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cropped result comes back to onActivityResult under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. A failure to start the picker
                    // only shows a toast.
                    CropImage.activity()
                            .start(MainActivity.this);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error! Please Select Any Other Image", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_camera();

            }
        });

        // The ad is created before loadIntAdd because that method dereferences the field.
        interstitialAd = createNewIntAd();
        loadIntAdd();
    }

    public void native_ads() {
        NativeExpressAdView adView = findViewById(R.id.native_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        // Crop results are handled here. Every other request code, including
        // REQUEST_IMAGE_CAPTURE, goes to the camera branch below.
        if (requestcode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultcode == RESULT_OK) {
                try {
                    showIntAdd();
                    // Decodes the full image behind the cropped Uri. On an IOException a toast
                    // appears and the frame grid is not opened.
                    photo_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    startActivity(new Intent(MainActivity.this, Frames_Selection.class));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error! Please Select Any Other Image", Toast.LENGTH_SHORT).show();
                }

            } else if (resultcode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        } else {
            // Camera capture result: thumbnail bitmap in the "data" extra
            try {
                showIntAdd();
                // A missing intent or extras throws here. The catch below only logs it, so
                // Frames_Selection does not open.
                photo_bitmap = (Bitmap) intent.getExtras().get("data");
                startActivity(new Intent(MainActivity.this, Frames_Selection.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * With no loaded ad, the caller goes on with no ad. After showing, another load is requested
     * on the shown object and the field is replaced by a fresh ad, which that ad's close handler
     * loads.
     */
    public void showIntAdd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadIntAdd();
            interstitialAd = createNewIntAd();
        }
    }
}
