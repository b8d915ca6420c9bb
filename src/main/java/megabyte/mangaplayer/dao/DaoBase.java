/*
 * Base for data access classes that turns the site's relative links into host-prefixed addresses.
 */
package megabyte.mangaplayer.dao;

public abstract class DaoBase {
	protected static final String movieHost = "www.animeplus.tv";

	protected String makeUrl(String uri) {
		if (!uri.contains("://") && !uri.contains(movieHost)) {
			uri = movieHost + "/" + uri;
		}
		
		return uri;
	}

}
