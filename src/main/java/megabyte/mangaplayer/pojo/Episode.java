/*
 * Pairs an episode title with its page URL. It is Serializable so StartUtil can pass it in
 * fragment argument bundles, and its title feeds the download file name.
 */
package megabyte.mangaplayer.pojo;

import java.io.Serializable;

public class Episode implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String episodeUrl;

	public Episode(String title, String episodeUrl) {
		this.title = title;
		this.episodeUrl = episodeUrl;
	}
	
	public String getTitle() {
		return title;
	}

	public String getEpisodeUrl() {
		return episodeUrl;
	}
	
}
