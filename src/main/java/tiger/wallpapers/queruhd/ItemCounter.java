/*
 * Exposes a single item count to whoever holds it.
 */
package tiger.wallpapers.queruhd;

public interface ItemCounter {
    int getCount();
}
