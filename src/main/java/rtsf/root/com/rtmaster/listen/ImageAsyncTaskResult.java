/*
 * Callback that receives the Bitmap produced by an image task.
 */
package rtsf.root.com.rtmaster.listen;

import android.graphics.Bitmap;

public interface ImageAsyncTaskResult {
    void imageAsyncTaskResult(Bitmap bitmap);
}
