package rtsf.root.com.rtmaster.listen;

import android.view.View;

/**
 * Order tab buttons (install / update / back); v is the button clicked.
 */
public interface HomeButtonListen {
    /**
     * Implementers tell the tabs apart by the view passed in.
     */
    void setButtonCode(View v);
}
