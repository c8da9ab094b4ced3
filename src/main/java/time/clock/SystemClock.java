/*
 * A Clock that returns System.currentTimeMillis, exposed as one lazily created instance because
 * the constructor is private.
 */
package time.clock;

public class SystemClock implements Clock {

    private static SystemClock instance = null;

    private SystemClock() {

    }

    public static SystemClock getInstance() {

        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    @Override
    public long now() {

        return System.currentTimeMillis();
    }
}
