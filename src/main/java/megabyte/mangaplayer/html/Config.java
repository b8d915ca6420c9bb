/*
 * Singleton holding the request timeout in milliseconds and the User-Agent string that
 * WebPageFetcher applies to every request.
 */
package megabyte.mangaplayer.html;

/**
 * Holds configuration attributes.
 */
public class Config {
	private static Config configInstance = new Config();
	
	private int webClientTimeout = 10000;
	private String webClientUserAgent = "Mozilla/5.0 (X11; Linux i686; rv:8.0) Gecko/20100101 Firefox/8.0";


	/**
	 * Returns a config instance.
	 * 
	 * @return config instance
	 */
	public static Config getInstance() {
		// The instance is created when the class loads; if it is null, the process exits with
		// status -1.
		if (configInstance == null) {
			System.err.println("Config has not been loaded in main method.");
			System.exit(-1);
		}
		
		return configInstance;
	}
	
	
	public int getWebClientTimeout() {
		return webClientTimeout;
	}

	public String getWebClientUserAgent() {
		return webClientUserAgent;
	}
	
}
