package rtsf.root.com.rtmaster.listen;

/**
 * callBack runs right after MenuClick has started MenuActivity.
 */
public interface MenuClickCallBack {
    /**
     * Runs after the activity start, not when MenuActivity returns.
     */
    void callBack();
}
