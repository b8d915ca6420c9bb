package megabyte.mangaplayer.util;

import java.io.File;

public class FileUtil {
	
	private FileUtil() {
		
	}
	
	/**
	 * Deletes every folder below dir that holds no file, folders that only held empty folders
	 * included. dir itself stays.
	 */
	public static void deleteEmptyDirs(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteEmptyDirs(child);
				// delete() refuses a folder that still holds something
				child.delete();
			}
		}
	}
	
	/**
	 * Deletes a file, or a folder with all its contents.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

}
