/*
 * Holds a movie's title, the URL of its episode list page and the episodes loaded from that page.
 * It is Serializable so it can travel in fragment argument bundles. The episode list starts empty,
 * and hasEpisodesLoaded returns true only once a non-empty list has been set.
 */
package megabyte.mangaplayer.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Movie implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String episodesPageUrl;
	private List<Episode> episodes = new ArrayList<Episode>();

	public Movie(String title, String episodesPageUrl) {
		this.title = title;
		this.episodesPageUrl = episodesPageUrl;
	}
	
	public String getTitle() {
		return title;
	}

	public String getEpisodesPageUrl() {
		return episodesPageUrl;
	}
	
	public boolean hasEpisodesLoaded() {
		return episodes.size() > 0;
	}
	
	public void setEpisodes(List<Episode> episodes) {
		// The given list is stored as it is, not copied.
		this.episodes = episodes;
	}
	
	public List<Episode> getEpisodes() {
		return episodes;
	}
	
}
