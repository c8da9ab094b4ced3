/*
 * Holds a thread-safe map from names to objects and a plain list, both created empty by their
 * initializers.
 */
package adjustment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeStore {

    private Map<String, Object> entries = new ConcurrentHashMap<String, Object>();
    private List<Object> objectList = new ArrayList<Object>();
    public AttributeStore() {
    }


}
