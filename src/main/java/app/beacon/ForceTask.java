/*
 * Runs a forced queue pass, which first clears the worker's recorded wake time.
 */
package app.beacon;

public class ForceTask implements Runnable {
  public final Worker worker;

  public ForceTask(Worker worker) {
    this.worker = worker;
  }

  @Override
  public void run() {
    Worker.processQueue(worker, true);
  }
}
