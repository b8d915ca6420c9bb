/*
 * Turns a Download's system status and reason codes into short English labels for display.
 * downloadStatusToString picks a state label. For failures, formatDownlaodFailed appends the
 * reason text from errorReasonToString, giving for example "Failed (Insufficient space)".
 */
package megabyte.mangaplayer.util;

import android.app.DownloadManager;

import megabyte.mangaplayer.manager.pojo.Download;

public class DownloadManagerUtil {
	
	/**
	 * The labels are fixed English text, not string resources, so they are not translated.
	 */
	private static final String pendingState = "Pending";
	private static final String runningState = "Running";
	private static final String pausedState = "Paused";
	private static final String failedState = "Failed";
	private static final String successfulState = "Successful";
	
	private static final String ERROR_UNKNOWN_STR = "Unknown error";
	private static final String ERROR_FILE_ERROR_STR = "Other file error";
	private static final String ERROR_UNHANDLED_HTTP_CODE_STR = "Unhandled HTTP code";
	private static final String ERROR_HTTP_DATA_ERROR_STR = "HTTP data error";
	private static final String ERROR_TOO_MANY_REDIRECTS_STR = "To many redirects";
	private static final String ERROR_INSUFFICIENT_SPACE_STR = "Insufficient space";
	private static final String ERROR_DEVICE_NOT_FOUND_STR = "External storage not found";
	private static final String ERROR_CANNOT_RESUME_STR = "Cannot resume";
	private static final String ERROR_FILE_ALREADY_EXISTS_STR = "File already exists";
	
	private DownloadManagerUtil() {
		
	}
	
	public static String downloadStatusToString(Download download) {
		String result = "";
		// A running download whose total size is still 0 or below has no size information yet, so
		// it is shown as pending rather than running.
		if (download.getStatus() == DownloadManager.STATUS_RUNNING && download.getFileSize() <= 0) {
			result = pendingState;
		} else {
			switch (download.getStatus()) {
				case DownloadManager.STATUS_PENDING:
					result = pendingState;
					break;
				case DownloadManager.STATUS_RUNNING:
					result = runningState;
					break;
				case DownloadManager.STATUS_PAUSED:
					result = pausedState;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					result = successfulState;
					break;
				// Any status code not listed above also falls through to the failure text.
				case DownloadManager.STATUS_FAILED:
				default:
					result = formatDownlaodFailed(download);
					break;
			}
		}
		return result;
	}
	
	private static String formatDownlaodFailed(Download download) {
		return String.format("%s (%s)", failedState, errorReasonToString(download.getErrorReason()));
	}
	
	/**
	 * Example: the reason ERROR_CANNOT_RESUME on a failed download gives "Failed (Cannot resume)".
	 * Any reason value not listed here gives "Unknown error".
	 */
	private static String errorReasonToString(int error) {
		String result = "";
		switch (error) {
			case DownloadManager.ERROR_CANNOT_RESUME:
				result = ERROR_CANNOT_RESUME_STR;
				break;
			case DownloadManager.ERROR_DEVICE_NOT_FOUND:
				result = ERROR_DEVICE_NOT_FOUND_STR;
				break;
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
				result = ERROR_FILE_ALREADY_EXISTS_STR;
				break;
			case DownloadManager.ERROR_FILE_ERROR:
				result = ERROR_FILE_ERROR_STR;
				break;
			case DownloadManager.ERROR_HTTP_DATA_ERROR:
				result = ERROR_HTTP_DATA_ERROR_STR;
				break;
			case DownloadManager.ERROR_INSUFFICIENT_SPACE:
				result = ERROR_INSUFFICIENT_SPACE_STR;
				break;
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
				result = ERROR_TOO_MANY_REDIRECTS_STR;
				break;
			case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
				result = ERROR_UNHANDLED_HTTP_CODE_STR;
				break;
			default:
				result = ERROR_UNKNOWN_STR;
		}
		return result;
	}

}
