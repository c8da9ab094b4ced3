package app.filter4;

/**
 * Vinci option filter: keeps the host's pass-through filter() stub (BaseFilter's default branch).
 */
public class VinciFilter extends BaseFilter {

    public VinciFilter(FilterHost host) {
        super(host);
    }
}
