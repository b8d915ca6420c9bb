/*
 * Preference keys for using an external player when streaming or for the library, and for the
 * built-in player's movie quality.
 */
package megabyte.mangaplayer.common;

public class SharedPreferencesKeys {
	public static final String USE_EXT_PLAYER_FOR_STREAMING = "useExtPlayerForStreaming";
	public static final String USE_EXT_PLAYER_FOR_LIBRARY = "useExtPlayerForLibrary";
	public static final String BUILT_IN_PLAYER_MOVIE_QUALITY = "builtInPlayerMovieQuality";

}
