/*
 * Stored preference strings for the three video quality levels.
 */
package megabyte.mangaplayer.common;

public class SharedPreferencesValues {
	public static final String VIDEO_QUALITY_LOW = "Low";
	public static final String VIDEO_QUALITY_MEDIUM = "Medium";
	public static final String VIDEO_QUALITY_HIGH = "High";

}
