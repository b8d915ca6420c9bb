package megabyte.mangaplayer.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, whose query cursor moves only forward and lacks isAfterLast, with
 * its rows handed out in a full cursor, as the system's DownloadManager does. A request that the
 * system has not yet taken up reads as pending, not as status 0. Like the system's download
 * service, it carries out each enqueued request in the background: it fetches the URI through the
 * JVM's proxy, writes the body to the destination, and reports the request running, then
 * successful or failed with the system's reason code.
 */
@Implements(DownloadManager.class)
public class ShadowFullDownloadManager extends ShadowDownloadManager {
  /** Texts first, then STATUS and REASON, which Robolectric's cursor reads as int, then longs. */
  private static final String[] COLUMNS = {DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION,
      DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME,
      DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
      DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
  private static final int STATUS = 5;
  private static final int REASON = 6;
  private static final int ID = 7;
  /** The system's download service gives up on a connection or a read after 20 s. */
  private static final int TIMEOUT = 20000;

  private static final ExecutorService service = Executors.newSingleThreadExecutor(task -> {
    Thread thread = new Thread(task, "download service");
    thread.setDaemon(true);
    return thread;
  });
  private static final AtomicInteger unfinished = new AtomicInteger();
  /** Why each failed request failed; Robolectric's requests have no reason. */
  private static final Map<DownloadManager.Request, Integer> reasons = Collections.synchronizedMap(new WeakHashMap<>());

  /** True when no request is waiting or being fetched. */
  public static boolean idle() {
    return unfinished.get() == 0;
  }

  @Implementation
  @Override
  protected long enqueue(DownloadManager.Request request) {
    long id = super.enqueue(request);
    unfinished.incrementAndGet();
    service.execute(() -> {
      try {
        // a request that a new test's reset has dropped is not fetched
        if (getRequest(id) == request) {
          fetch(request);
        }
      } finally {
        unfinished.decrementAndGet();
      }
    });
    return id;
  }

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
      row[REASON] = (long) reasons.getOrDefault(getRequest((Long) row[ID]), 0);
      rows.addRow(row);
    }
    result.close();
    return rows;
  }

  /** An HTTP error gives its status code as the reason, no answer an HTTP data error. */
  private static void fetch(DownloadManager.Request request) {
    ShadowRequest download = shadowOf(request);
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      int code = connection.getResponseCode();
      if (code / 100 != 2) {
        fail(request, code >= 400 && code < 600 ? code : DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
        return;
      }
      download.setTotalSize(connection.getContentLengthLong());
      download.setStatus(DownloadManager.STATUS_RUNNING);
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(download.getDestination().getPath())) {
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, count);
          download.setBytesSoFar(download.getBytesSoFar() + count);
        }
      }
      download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    } catch (IOException ex) {
      fail(request, DownloadManager.ERROR_HTTP_DATA_ERROR);
    }
  }

  private static void fail(DownloadManager.Request request, int reason) {
    reasons.put(request, reason);
    shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
  }
}
