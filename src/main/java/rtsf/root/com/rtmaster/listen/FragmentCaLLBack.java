package rtsf.root.com.rtmaster.listen;

/**
 * Implemented by the activity hosting a dialog fragment; the fragment hands back its result.
 */
public interface FragmentCaLLBack {
    /**
     * obj is the fragment's result; its type depends on the fragment.
     */
    void onDestroyCall(Object obj);
}
