package megabyte.mangaplayer.util;

import android.content.Context;
import android.util.TypedValue;

public class AndroidUtil {
	
	private AndroidUtil() {
		
	}
	
	/**
	 * Converts density-independent pixels to whole screen pixels, e.g. 50 dp to 75 px at 1.5
	 * density.
	 */
	public static int dipToPixel(Context context, float dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

}
