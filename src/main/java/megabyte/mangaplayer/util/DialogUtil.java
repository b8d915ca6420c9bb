/*
 * Builds simple one-button alert dialogs from string resource ids. makeOkDialog sets a title with
 * a warning icon, the message, and an OK button that dismisses the dialog; makeErrorDialog reuses
 * it with the shared error title. Dialogs are returned without being shown, so callers call show()
 * themselves.
 */
package megabyte.mangaplayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import megabyte.mangaplayer.R;

public class DialogUtil {
	
	private DialogUtil() {
		
	}
	
	public static AlertDialog makeOkDialog(Context context, int titleMsgId, int msgId) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		setAlertDialogTitle(dialog, titleMsgId, android.R.drawable.stat_sys_warning);
		dialog.setMessage(context.getResources().getString(msgId));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						 context.getResources().getString(R.string.OK),
						 new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogI, int which) { dialog.dismiss(); }
						 });
		return dialog;
	}
	
	public static AlertDialog makeErrorDialog(Context context, int msgId) {
		return makeOkDialog(context, R.string.alertErrorTitle, msgId);
	}
	
	private static void setAlertDialogTitle(AlertDialog alertDialog, int titleMsgId, int titleIconId) {
		// A title id of -1 skips both title and icon, and the icon is set only when a title is.
		if (titleMsgId != -1) {
		    alertDialog.setTitle(titleMsgId);
		    if (titleIconId != -1) {
		    	alertDialog.setIcon(titleIconId);
		    }
		}
	}

}
