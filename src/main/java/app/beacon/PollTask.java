/*
 * Runs an ordinary queue pass that keeps the worker's existing wake time.
 */
package app.beacon;

public class PollTask implements Runnable {
  public final Worker worker;

  public PollTask(Worker worker) {
    this.worker = worker;
  }

  @Override
  public void run() {
    Worker.processQueue(worker, false);
  }
}
