package aldetro.eid.mubarik.photo.editor.bakra.eid.special;

import android.graphics.Bitmap;

/**
 * One frame in the grid: its picture and its title.
 */
public class ImageItem {

    private final Bitmap image;
    private final String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
