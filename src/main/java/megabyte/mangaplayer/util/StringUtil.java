/*
 * Scans a string from a start index for the first letter or digit, or for the first character that
 * is neither. Both scans return the string's length when nothing matches, so the result can serve
 * as a substring bound. For example, the first letter or digit in " #a1" is at index 2.
 */
package megabyte.mangaplayer.util;

public class StringUtil {
	
	private StringUtil() {
		
	}
	
	public static int getFirstLetterOrDigitIdx(String str) {
		return getFirstLetterOrDigitIdx(str, 0);
	}
	
	public static int getFirstLetterOrDigitIdx(String str, int startIdx) {
		for (int i = startIdx; i < str.length(); i++) {
			if (Character.isLetterOrDigit(str.charAt(i))) {
				return i;
			}
		}
		return str.length();
	}
	
	public static int getFirstNonLetterAndDigitIdx(String str) {
		return getFirstNonLetterAndDigitIdx(str, 0);
	}
	
	public static int getFirstNonLetterAndDigitIdx(String str, int startIdx) {
		for (int i = startIdx; i < str.length(); i++) {
			if (!Character.isLetterOrDigit(str.charAt(i))) {
				return i;
			}
		}
		return str.length();
	}

}
