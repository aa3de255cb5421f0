package rtsf.root.com.rtmaster.listen;

import android.view.View;

/**
 * item is null when the choice was cancelled.
 */
public interface ItemOnClick {
    /**
     * Implementers must handle null, the cancelled case, before using item.
     */
    void itemOnClick(View item);
}
