/*
 * Shows a grid of frame thumbnails and opens the frame editor for the one tapped. The grid items
 * come from the image_ids resource array. A tap stores the item's 1-based position in the static
 * flag_counter, which Pakistan_Frames reads in its onCreate to pick the frame drawable, so the
 * counter must be set before that activity starts. A banner ad loads when the screen is created.
 * An interstitial ad is kept loading in the background and is shown on a tap only if it is ready.
 */
package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class Frames_Selection extends AppCompatActivity {

    int selectedPosition = 0;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    InterstitialAd interstitialAd;

    /**
     * Builds an interstitial whose close handler calls loadIntAdd. By the time it closes,
     * showIntAdd has already replaced the field, so the close loads the replacement ad.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id_banner));
        AdView adView = findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The ad object must exist before loadIntAdd runs, because loadIntAdd dereferences the
        // field.
        interstitialAd = createNewIntAd();
        loadIntAdd();

        gridView = findViewById(R.id.gridView);
        gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedPosition = position;
                showIntAdd();
                Intent intent = new Intent(Frames_Selection.this, Pakistan_Frames.class);
                // Grid position 0 becomes counter 1, which Pakistan_Frames maps to eid_azuha1. The
                // counter is assigned before startActivity so the new activity sees it.
                flag_counter = selectedPosition + 1;
                startActivity(intent);

            }


        });
    }


    // Builds the grid items from the image_ids resource array
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);
        // The loop counts from 1 so titles read "Eid Mubarik 1" and up, while the array is read at
        // i - 1. With three entries, the resources at 0, 1 and 2 get the titles 1, 2 and 3.
        for (int i = 1; i <= imgs.length(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imgs.getResourceId(i - 1, -1));
            imageItems.add(new ImageItem(bitmap, "Eid Mubarik "+ i));
        }
        // Recycled only after the last getResourceId, because a TypedArray must not be read once
        // recycled.
        imgs.recycle();
        return imageItems;

    }


    public static int flag_counter = 0;


    /**
     * If the ad has not loaded yet, the tap goes on with no ad. After showing, it loads another ad
     * on the shown object and then swaps in a fresh, unloaded ad, which is loaded when the shown
     * one closes.
     */
    public void showIntAdd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadIntAdd();
            interstitialAd = createNewIntAd();
        }
    }

    private void loadIntAdd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

}
