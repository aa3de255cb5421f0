/*
 * Adds a before(MenuClick) hook to the MenuClickCallBack contract.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * @see MenuClick
 */

public interface MenuClickListener extends MenuClickCallBack {
    void before(MenuClick menuClick);
}
