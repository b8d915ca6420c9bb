/*
 * Downloads web pages, either parsed into jsoup Documents or as raw UTF-8 strings, with the
 * timeout and User-Agent from Config and an optional Referer. Single requests run on the caller's
 * thread. Batch requests start one worker thread per request and join all of them. If any worker
 * recorded an exception, the batch throws. Each worker has its own fetcher and stores its result
 * or exception, which the caller reads after join.
 */
package megabyte.mangaplayer.html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches content from the web.
 */
public class WebPageFetcher {

	private WebPageFetcherImpl impl = new WebPageFetcherImpl();


	public Document getDocument(String pageAddr) throws Exception {
		return impl.getDocument(pageAddr);
	}

	public Document getDocument(RequestData req) throws Exception {
		return impl.getDocument(req);
	}

	/**
	 * The results keep the order of reqs, because the workers list is built in that order and read
	 * back in the same order.
	 */
	public List<Document> getDocuments(List<RequestData> reqs) throws Exception {
		List<JsoupDocumentFetcherThreadWorker> workers = startDocumentDownloads(reqs);

		waitForDownload(workers);

		List<Document> documents = new ArrayList<Document>(reqs.size());

		for (JsoupDocumentFetcherThreadWorker worker : workers) {
			documents.add(worker.getDocument());
		}

		return documents;
	}

	public String getRawPage(RequestData req) throws Exception {
		return impl.getRawPage(req);
	}

	/**
	 * The results are keyed by URL, so for duplicate URLs the page from the later request in the
	 * list overwrites the earlier one.
	 */
	public Map<String, String> getRawPages(List<RequestData> reqs) throws Exception {
		List<RawPageFetcherThreadWorker> workers = startRawPageDownloads(reqs);

		waitForDownload(workers);

		Map<String, String> pages = new HashMap<String, String>(reqs.size());

		for (RawPageFetcherThreadWorker worker : workers) {
			pages.put(worker.getReq().getUrl(), worker.getPage());
		}

		return pages;
	}

	private List<RawPageFetcherThreadWorker> startRawPageDownloads(List<RequestData> reqs) {
		List<RawPageFetcherThreadWorker> workers = new ArrayList<RawPageFetcherThreadWorker>(reqs.size());

		for (RequestData req : reqs) {
			workers.add(new RawPageFetcherThreadWorker(req));
		}

		// Every worker is created before any is started, then all run at the same time.
		for (Thread worker : workers) {
			worker.start();
		}

		return workers;
	}

	private List<JsoupDocumentFetcherThreadWorker> startDocumentDownloads(List<RequestData> reqs) {
		List<JsoupDocumentFetcherThreadWorker> workers = new ArrayList<JsoupDocumentFetcherThreadWorker>(reqs.size());

		for (RequestData req : reqs) {
			workers.add(new JsoupDocumentFetcherThreadWorker(req));
		}

		for (Thread worker : workers) {
			worker.start();
		}

		return workers;
	}

	/**
	 * All threads are joined before any result is checked; the first failed worker in list order
	 * then causes a throw and the other results are discarded. On interruption the interrupt flag
	 * is restored before wrapping.
	 */
	private void waitForDownload(List<? extends WebPageFetcherThreadWorkerImpl> workers) throws Exception {
		try {
			for (Thread worker : workers) {
				worker.join();
			}

			for (WebPageFetcherThreadWorkerImpl worker : workers) {
				if (!worker.wasDownloadSuccessful()) {
					throw new Exception(worker.getException());
				}
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new Exception(ex);
		}
	}


	private static class JsoupDocumentFetcherThreadWorker extends WebPageFetcherThreadWorkerImpl {

		private Document doc = null;


		public JsoupDocumentFetcherThreadWorker(RequestData req) {
			super(req);
		}

		@Override
		public void run() {
			try {
				doc = getImpl().getDocument(getReq());
			} catch (Exception ex) {
				setException(ex);
			}
		}

		public Document getDocument() {
			return doc;
		}

	}

	private static class RawPageFetcherThreadWorker extends WebPageFetcherThreadWorkerImpl {

		private String page = "";


		public RawPageFetcherThreadWorker(RequestData req) {
			super(req);
		}

		@Override
		public void run() {
			try {
				page = getImpl().getRawPage(getReq());
			} catch (Exception ex) {
				setException(ex);
			}
		}

		public String getPage() {
			return page;
		}

	}

	/**
	 * Base worker thread: run stores either a result or an exception, and join in waitForDownload
	 * makes those fields visible to the caller.
	 */
	private static abstract class WebPageFetcherThreadWorkerImpl extends Thread {

		private WebPageFetcherImpl impl = new WebPageFetcherImpl();
		private Exception pageDownloadExcp = null;
		private RequestData req;


		public WebPageFetcherThreadWorkerImpl(RequestData req) {
			this.req = req;
		}

		public void setException(Exception ex) {
			pageDownloadExcp = ex;
		}

		public Exception getException() {
			return pageDownloadExcp;
		}

		public boolean wasDownloadSuccessful() {
			return pageDownloadExcp == null;
		}

		public RequestData getReq() {
			return req;
		}

		protected WebPageFetcherImpl getImpl() {
			return impl;
		}

	}

	private static class WebPageFetcherImpl {

		public Document getDocument(String pageAddr) throws Exception {
			return getDocument(pageAddr, null);
		}

		public Document getDocument(RequestData req) throws Exception {
			return getDocument(req.getUrl(), req.getReferer());
		}

		public String getRawPage(RequestData req) throws Exception {
			InputStream pageStream = null;
			// The stream grows if a page is larger.
			ByteArrayOutputStream pageOutputStream = new ByteArrayOutputStream(300 * 1024);

			try {
				pageStream = getPageInputStream(req.getUrl(), req.getReferer());
				fastChannelCopy(Channels.newChannel(pageStream), Channels.newChannel(pageOutputStream));
			} finally {
				if (pageStream != null) {
					pageStream.close();
				}
			}

			// Always decoded as UTF-8, whatever charset the server declares.
			return pageOutputStream.toString("UTF-8");
		}

		private Document getDocument(String pageAddr, String referer) throws Exception {
			Config config = Config.getInstance();

			Connection connection = Jsoup.connect(pageAddr);
			connection.timeout(config.getWebClientTimeout());
			connection.userAgent(config.getWebClientUserAgent());

			if (referer != null) {
				connection.referrer(referer);
			}

			return connection.get();
		}

		private InputStream getPageInputStream(String pageAddr, String referer) throws Exception {
			Config config = Config.getInstance();

			URL url = new URL(pageAddr);
			URLConnection urlConn = url.openConnection();
			// The read timeout comes from Config, and the headers must be added before
			// getContentEncoding opens the connection.
			urlConn.setReadTimeout(config.getWebClientTimeout());
			urlConn.addRequestProperty("Accept-Encoding", "gzip");
			urlConn.addRequestProperty("User-Agent", config.getWebClientUserAgent());

			if (referer != null) {
				urlConn.addRequestProperty("Referer", referer);
			}

			// Gzip is requested above, but the body is decompressed only if the server reports
			// gzip encoding (case-insensitive).
			if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
				return new GZIPInputStream(urlConn.getInputStream());
			}

			return urlConn.getInputStream();
		}

		private void fastChannelCopy(ReadableByteChannel src, WritableByteChannel dest) throws Exception {
			// 16 KiB direct buffer reused for every read.
			ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);

			// Each loop reads, flips the buffer to drain it, writes what the channel accepts, and
			// compacts the unwritten rest to the front; for example, reading 16 KiB and writing 10
			// KiB leaves 6 KiB for the next round.
			while (src.read(buffer) != -1) {
				((Buffer) buffer).flip();
				dest.write(buffer);
				buffer.compact();
			}

			((Buffer) buffer).flip();

			// drain what is left after the end of the input
			while (buffer.hasRemaining()) {
				// Repeats until the bytes left after end of input are fully written, since one
				// write may take only part of them.
				dest.write(buffer);
			}
		}

	}

}
