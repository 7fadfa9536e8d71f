/*
 * Pairs an ImageView with its index; both are public fields set by the constructor.
 */
package app.media;

import android.widget.ImageView;

public class ImageItem {
    public ImageView image;
    public int index;
    public ImageItem(int index, ImageView image){
        this.image = image;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public ImageView getImage() {
        return image;
    }


}
