/*
 * Key strings for passing a movie, an episode, a video URL, an ad flag and a library path between
 * components; LIBRARY_PATH_PARAM's value is "ROOT_PATH_PARAM".
 */
package megabyte.mangaplayer.comm;

public class InternalMsg {
	private static final String TAG = InternalMsg.class.getSimpleName();
	
	private static final String PKG_PREFIX = "megabyte.mangaplayer.comm.";
	
	public static final String MOVIE_PARAM = "MOVIE_PARAM";
	public static final String EPISODE_PARAM = "EPISODE_PARAM";
	public static final String VIDEO_URL_PARAM = "VIDEO_URL_PARAM";
	public static final String VIDEO_SHOW_AD_PARAM = "VIDEO_SHOW_AD_PARAM";
	
	public static final String LIBRARY_PATH_PARAM = "ROOT_PATH_PARAM";
	
}
