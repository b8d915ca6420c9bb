package megabyte.mangaplayer.start;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, whose query cursor moves only forward and lacks isAfterLast, with
 * its rows handed out in a full cursor, as the system's DownloadManager does. A request that the
 * system has not yet taken up reads as pending, not as status 0.
 */
@Implements(DownloadManager.class)
public class ShadowFullDownloadManager extends ShadowDownloadManager {
  /** Texts first, then STATUS and REASON, which Robolectric's cursor reads as int, then longs. */
  private static final String[] COLUMNS = {DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION,
      DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME,
      DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
      DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
  private static final int STATUS = 5;

  @Implementation
  @Override
  protected Cursor query(DownloadManager.Query query) {
    MatrixCursor rows = new MatrixCursor(COLUMNS);
    Cursor result = super.query(query);
    for (boolean more = result.moveToFirst(); more; more = result.moveToNext()) {
      Object[] row = new Object[COLUMNS.length];
      for (int i = 0; i < COLUMNS.length; i++) {
        int index = result.getColumnIndex(COLUMNS[i]);
        row[i] = i < STATUS ? result.getString(index) : i < STATUS + 2 ? (Object) (long) result.getInt(index) : (Object) result.getLong(index);
      }
      if (row[STATUS].equals(0L)) {
        row[STATUS] = (long) DownloadManager.STATUS_PENDING;
      }
      rows.addRow(row);
    }
    result.close();
    return rows;
  }
}
