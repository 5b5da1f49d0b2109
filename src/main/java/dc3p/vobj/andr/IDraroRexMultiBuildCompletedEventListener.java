/*
 * Reports the totals of a multi-object build: objects, successes, failures.
 */
package dc3p.vobj.andr;

public interface IDraroRexMultiBuildCompletedEventListener {
 void onMultiBuildCompleted(int numberOfObjects, int numberOfSucceeded, int numberOfFailed);
}
