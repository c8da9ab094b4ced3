/*
 * Contract for anything that can supply a list of items.
 */
package app.itemsource;

import java.util.List;

public interface ItemSource {
    List<?> getItems();
}
