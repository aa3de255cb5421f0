package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * @see OpenDialog
 */
public interface DialogClickLinten {
    /**
     * Receives the OpenDialog on click; it decides whether to call go.
     */
    void before(OpenDialog dialog);

    /**
     * Called right after the dialog activity has been started.
     */
    void callBack();
}
