/*
 * Main-thread step after SaveSolidColorTask, handing the color int back to the fragment's
 * applyColor.
 */
package app.fillcolor;

class ApplySolidColorRunnable implements Runnable {

    final SaveSolidColorTask task;
    ApplySolidColorRunnable(SaveSolidColorTask saveSolidColorTask) {
        this.task = saveSolidColorTask;
    }

    @Override
    public void run() {
        this.task.fragment.applyColor(this.task.color);
    }
}
