/*
 * Result screen for a saved image, offering share, delete and set-as-wallpaper. The file path
 * arrives in the "pathpak" extra on first creation. On recreation it comes from the "path" key
 * written in onSaveInstanceState. The path is turned into a file Uri that Picasso displays and
 * that the share and delete actions use. The wallpaper action decodes the plain path instead. An
 * interstitial is kept loading and is shown, when ready, before the delete finishes and before the
 * wallpaper is set.
 */
package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class Share_Photo extends Activity {

    String photoPath;
    ImageView photoView;
    Uri photoUri;
    ImageView deleteButton, shareButton, wallpaperButton;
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        deleteButton = findViewById(R.id.delete);
        shareButton = findViewById(R.id.share);
        wallpaperButton = findViewById(R.id.wallpaper);

        photoView = findViewById(R.id.framephoto);


        try {
            // On first creation the path comes from the launching intent. After recreation it
            // comes from the key written in onSaveInstanceState.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    photoPath = null;
                    // finish only schedules the close. onCreate keeps running, so everything below
                    // must cope with a null photoPath and a null photoUri.
                    finish();
                } else {
                    photoPath = extras.getString("pathpak");

                }
            } else {
                // Read back with getSerializable because it was stored with putSerializable. A
                // String qualifies as Serializable.
                photoPath = (String) savedInstanceState.getSerializable("path");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        interstitialAd = createNewIntAd();
        loadIntAdd();


        try {
            if (photoPath == null) {
                finish();
            } else {
                // photoPath stays the plain path for BitmapFactory. photoUri is the file Uri used
                // by Picasso, share and delete.
                File imgFile = new File(photoPath);
                photoUri = Uri.fromFile(imgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads asynchronously. With photoUri unset, the view gets no image.
        Picasso.with(this)
                .load(photoUri)
                .into(photoView);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                // Hands other apps the file Uri of the saved JPEG. The chooser lets the user pick
                // the target app.
                share.putExtra(Intent.EXTRA_STREAM, photoUri);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share image via..."));

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getPath on a file Uri gives back the plain path. When the file is already gone,
                // the tap does nothing and shows no toast.
                File selectedFile = new File(photoUri.getPath());
                if (selectedFile.exists()) {
                    boolean deletedFlag = selectedFile.delete();
                    if (deletedFlag) {
                        // The ad is shown before finish, and only after a successful delete.
                        showIntAdd();
                        Toast.makeText(getApplicationContext(), "deleted", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "file not deleted", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(Share_Photo.this);

                try {
                    showIntAdd();
                    // Decodes the saved full-size file rather than the displayed view. An
                    // IOException from the wallpaper service gets the "not set" toast.
                    wallpaperManager.setBitmap(BitmapFactory.decodeFile(photoPath));
                    Toast.makeText(getApplicationContext(), "Wallpaper set sucessfully", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Wallpaper not set", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path under the same "path" key that onCreate reads back on recreation.
        outState.putSerializable("path", photoPath);
    }

    /**
     * With no loaded ad, the action goes on with no ad. After showing, a load is requested on the
     * shown object and the field is replaced by a fresh ad, which the close handler loads.
     */
    public void showIntAdd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadIntAdd();
            interstitialAd = createNewIntAd();
        }
    }
}
