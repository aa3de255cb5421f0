// Stand-in for the app maker's view library (com.best.six.man.definedview), which no registry
// serves.
package com.best.six.man.definedview.listen;

import android.view.View;

/**
 * Called with the ClearEditView whose right-hand icon was tapped.
 */
public interface ClearEditRightClick {

    void rightClick(View view);
}
