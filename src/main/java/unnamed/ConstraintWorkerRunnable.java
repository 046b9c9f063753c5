/*
 * Runnable that holds a ConstraintTrackingWorker and, when run, does nothing but call its o()
 * method.
 */
package unnamed;

import androidx.work.impl.workers.ConstraintTrackingWorker;

public class ConstraintWorkerRunnable implements Runnable
{
 public final ConstraintTrackingWorker worker;
 
 public ConstraintWorkerRunnable(final ConstraintTrackingWorker worker) {
  this.worker = worker;
 }
 
 @Override
 public void run() {
  worker.o();
 }
}
