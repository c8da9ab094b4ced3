/*
 * Runs on the main thread after a color image is saved, recycling the bitmap and re-running
 * selection for its name.
 */
package app.gallery;

class ColorSaveCallback implements Runnable {

    final ColorSaveTask task;

    @Override
    public void run() {
        task.bitmap.recycle();
        task.fragment.selectColor(task.name);
    }

    ColorSaveCallback(ColorSaveTask task) {
        this.task = task;
    }
}
