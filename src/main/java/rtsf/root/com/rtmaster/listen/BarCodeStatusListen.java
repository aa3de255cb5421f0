/*
 * Callback that hands over an int id together with a String of params.
 */
package rtsf.root.com.rtmaster.listen;

public interface BarCodeStatusListen {
    void setBarCodeStatusListen(int id, String params);
}
