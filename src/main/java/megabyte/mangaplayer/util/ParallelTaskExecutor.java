package megabyte.mangaplayer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each task on its own thread, waits for all of them, and returns the tasks that report
 * success, in input order. An empty list gives an empty result.
 */
public class ParallelTaskExecutor<TaskType extends TaskRunnable> {
	
	private class TaskThread extends Thread {
		
		TaskType runnable;
		
		public TaskThread(TaskType runnable) {
			super(runnable);
			this.runnable = runnable;
		}
		
		public boolean isSuccessful() {
			return runnable.isSuccessful();
		}
		
		public TaskType getRunnable() {
			return runnable;
		}
		
	}
	
	public List<TaskType> start(List<TaskType> incomingTasks) {
		List<TaskThread> activeTasks = new ArrayList<TaskThread>(incomingTasks.size());
		try {
			// Create one thread for each task
			for (TaskType task : incomingTasks) {
				activeTasks.add(new TaskThread(task));
			}
			// Start each thread
			for (TaskThread taskThread : activeTasks) {
				taskThread.start();
			}
			// Wait for each thread to finish
			for (TaskThread taskThread : activeTasks) {
				taskThread.join();
			}
		} catch (InterruptedException e) {
			// Only the tasks reporting success are returned below; the interrupt is kept for the caller
			Thread.currentThread().interrupt();
		}
		// Return only those tasks that report success
		List<TaskType> resultedTasks = new ArrayList<TaskType>(activeTasks.size());
		// If the join was interrupted, some tasks may still be running when isSuccessful is read
		// here.
		for (TaskThread taskThread : activeTasks) {
			if (taskThread.isSuccessful()) {
				resultedTasks.add(taskThread.getRunnable());
			}
		}
		return resultedTasks;
	}

}
