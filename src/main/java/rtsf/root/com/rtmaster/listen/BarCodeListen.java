package rtsf.root.com.rtmaster.listen;

/**
 * Scanner toolbar actions: 0 scan, 1 manual input, 2 pick a photo.
 */
public interface BarCodeListen {
    /**
     * Called with the action code of the toolbar button pressed.
     */
    void setBarCodeListen(int id);
}
