package megabyte.mangaplayer.html;

/**
 * One page request for WebPageFetcher: the page's URL and the Referer header to send with it.
 */
public class RequestData {

	private String url;
	/**
	 * null sends the request without a Referer header.
	 */
	private String referer;

	public RequestData(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getReferer() {
		return referer;
	}

}
