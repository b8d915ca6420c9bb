/*
 * Pulls file name parts out of URLs. getFilename returns the URL's path, getFileExt cuts the
 * extension from that path, and getVideoMimeType maps the extension to a video MIME type, ignoring
 * case.
 */
package megabyte.mangaplayer.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {
	
	private UrlUtil() {
		
	}
	
	/**
	 * Returns the URL's path without its query, for example "/v.mp4". A malformed URL gives "".
	 */
	public static String getFilename(String url) {
		URL requestUrl = null;
		String filepath = "";
		try {
			requestUrl = new URL(url);
			filepath = requestUrl.getPath();
		} catch (MalformedURLException e) {
			
		}
		return filepath;
	}
	
	public static String getFileExt(String url) {
		String filename = getFilename(url);
		if (filename.length() == 0) {
			return "";
		}
		
		int extDotIdx = filename.lastIndexOf('.');
		int nextNonLetterAndDigitStartIdx = -1;
		if (extDotIdx != -1) {
			nextNonLetterAndDigitStartIdx = StringUtil.getFirstNonLetterAndDigitIdx(filename, extDotIdx + 1);
		}
		String fileExt = "";
		if (extDotIdx != -1) {
			fileExt = filename.substring(extDotIdx + 1, nextNonLetterAndDigitStartIdx);
		}
		
		return fileExt;
	}
	
	public static String getVideoMimeType(String url) {
		String fileExt = getFileExt(url).toLowerCase();
		if (fileExt.equals("flv")) {
			return "video/flv";
		} else if (fileExt.equals("mp4")) {
			return "video/mp4";
		} else {
			// Extensions other than flv and mp4, and URLs without an extension, get the generic
			// video type.
			return "video/*";
		}
	}


}
