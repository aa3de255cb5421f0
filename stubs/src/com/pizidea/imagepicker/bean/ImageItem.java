// Stand-in for AndroidImagePicker (com.pizidea.imagepicker), which no registry serves.
package com.pizidea.imagepicker.bean;

/**
 * A picked or taken picture: its file path (callers also pass a name and time, which nothing reads).
 */
public class ImageItem {

    public String path;

    public ImageItem(String path, String name, long time) {
        this.path = path;
    }
}
