// Stand-in for AndroidImagePicker (com.pizidea.imagepicker), which no registry serves.
package com.pizidea.imagepicker;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Shows a picture file through universal-image-loader, which the app must have initialised.
 */
public class UilImgLoader implements ImgLoader {

    @Override
    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        String uri = ImageDownloader.Scheme.FILE.wrap(imageUri);
        if (size > 0) {
            ImageLoader.getInstance().displayImage(uri, imageView, new ImageSize(size, size));
        } else {
            ImageLoader.getInstance().displayImage(uri, imageView);
        }
    }
}
