/*
 * Holds the ExportResultRunnable it was built with; its run method does nothing.
 */
package editor;

class EmptyWorkerRunnable implements Runnable {
    final ExportResultRunnable resultRunnable;

    EmptyWorkerRunnable(ExportResultRunnable exportResultRunnable) {
        this.resultRunnable = exportResultRunnable;
    }

    @Override
    public void run() {
    }
}
