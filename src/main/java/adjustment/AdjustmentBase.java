/*
 * Abstract base giving every subclass instance its own private, empty AttributeStore.
 */
package adjustment;

public abstract class AdjustmentBase {

    private AttributeStore store = new AttributeStore();
}
