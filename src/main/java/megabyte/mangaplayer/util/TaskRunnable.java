/*
 * A Runnable that also reports afterwards whether its work succeeded.
 */
package megabyte.mangaplayer.util;

public interface TaskRunnable extends Runnable {
	
	public boolean isSuccessful();

}
