/*
 * Holds one system download row as read by MovieDownloadManager.getDownloads. It keeps the system
 * id used to stop or restart the download, the status and reason codes that DownloadManagerUtil
 * renders as text, the file name, and the byte progress. The constructors chain, each adding
 * fields; any field not passed stays 0.
 */
package megabyte.mangaplayer.manager.pojo;

public class Download {
	
	private long id;
	private int status;
	private String filename;
	/**
	 * Zero until set; DownloadManagerUtil shows a running download whose size is 0 or less as
	 * pending.
	 */
	private long fileSize = 0;
	private long bytesDownloaded = 0;
	private int errorReason = 0;
	
	public Download(long id, int status, String filename) {
		this.id = id;
		this.status = status;
		this.filename = filename;
	}
	
	public Download(long id, int status, String filename, long bytesDownloaded, long fileSize) {
		this(id, status, filename);
		this.bytesDownloaded = bytesDownloaded;
		this.fileSize = fileSize;
	}
	
	public Download(long id, int status, int errorReason, String filename, long bytesDownloaded, long fileSize) {
		this(id, status, filename, bytesDownloaded, fileSize);
		this.errorReason = errorReason;
	}
	
	public long getId() {
		return id;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public long getBytesDownloaded() {
		return bytesDownloaded;
	}
	
	public void setBytesDownloaded(long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getErrorReason() {
		return errorReason;
	}
	
}
