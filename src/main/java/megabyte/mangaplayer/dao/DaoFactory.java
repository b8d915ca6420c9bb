/*
 * Creates one MovieDao and one MovieSourceDao when the class loads, so every caller shares those
 * same instances.
 */
package megabyte.mangaplayer.dao;

public class DaoFactory {
	private DaoFactory() {}
	
	private static MovieDao movieDao = new MovieDao();
	private static MovieSourceDao movieSourceDao = new MovieSourceDao();
	
	public static MovieDao getMovieDao() {
		return movieDao;
	}
	
	public static MovieSourceDao getMovieSourceDao() {
		return movieSourceDao;
	}
}
