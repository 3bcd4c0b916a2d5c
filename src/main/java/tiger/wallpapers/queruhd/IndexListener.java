/*
 * Callback that receives an int index each time it changes.
 */
package tiger.wallpapers.queruhd;

public interface IndexListener {
    void onIndexChanged(int newIndex);
}
