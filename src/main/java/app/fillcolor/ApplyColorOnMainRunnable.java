/*
 * Main-thread step after SaveColorTask: recycles the saved bitmap, then passes the option back to
 * applyColorOption.
 */
package app.fillcolor;

class ApplyColorOnMainRunnable implements Runnable {

    final SaveColorTask task;
    ApplyColorOnMainRunnable(SaveColorTask saveColorTask) {
        this.task = saveColorTask;
    }

    @Override
    public void run() {
        task.bitmap.recycle();
        this.task.fragment.applyColorOption(this.task.colorHex);
    }
}
