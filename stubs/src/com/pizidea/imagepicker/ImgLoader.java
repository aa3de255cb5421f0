// Stand-in for AndroidImagePicker (com.pizidea.imagepicker), which no registry serves.
package com.pizidea.imagepicker;

import android.widget.ImageView;

/**
 * Shows a picture file in an ImageView, scaled for the given size in px.
 */
public interface ImgLoader {

    void onPresentImage(ImageView imageView, String imageUri, int size);
}
