/*
 * Holds a fixed integer width and height; the constructor takes width first, then height.
 */
package app.scaling;

public class Dimensions {
    private int height;
    private int width;
    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
