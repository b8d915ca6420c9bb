/*
 * Names one place a movie can be fetched from, together with its URL. A part number above 0 marks
 * one piece of a split movie, and MovieDownloadManager then appends "_part_N" to the file name.
 */
package megabyte.mangaplayer.pojo;

public class MovieSource {
	
	private String name;
	private String url;
	private int partNum = 0;

	public MovieSource(String name, String movieSourceUrl) {
		this.name = name;
		this.url = movieSourceUrl;
	}
	
	public MovieSource(String name, String movieSourceUrl, int partNum) {
		this(name, movieSourceUrl);
		this.partNum = partNum;
	}
	
	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isMovieParted() {
		return partNum > 0;
	}

	public int getPartNum() {
		return partNum;
	}
	
}
