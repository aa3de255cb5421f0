/*
 * Callback with a single no-argument method, fresh.
 */
package rtsf.root.com.rtmaster.listen;

public interface XListViewFresh {
    void fresh();
}
