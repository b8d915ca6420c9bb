/*
 * Builds the list of playable movie sources for an episode page. getSources selects the iframe src
 * values inside the streams box. makeTaskList pairs each resolved URL with the first host fetcher
 * whose hostname it contains. The task executor runs those tasks, and each one loads its embed
 * page and extracts a direct movie URL. Each returned task becomes a MovieSource named by its
 * fetcher's hostname, and names that repeat are regrouped into numbered parts. The fetchers are
 * static, so every task and every instance shares them.
 */
package megabyte.mangaplayer.dao;

import android.text.Html;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megabyte.mangaplayer.html.RequestData;
import megabyte.mangaplayer.html.WebPageFetcher;
import megabyte.mangaplayer.pojo.MovieSource;
import megabyte.mangaplayer.util.ParallelTaskExecutor;
import megabyte.mangaplayer.util.TaskRunnable;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MovieSourceDao extends DaoBase {
    private static final String TAG = MovieSourceDao.class.getSimpleName();

    /**
     * Jsoup selectors: the first finds the streams container, the second finds the iframes inside
     * it that carry a src attribute.
     */
    private static final String sourceBoxSelector = "div[id=streams]";
    private static final String sourceElemsSelector = "iframe[src]";

    private WebPageFetcher webPageFetcher;
    private ParallelTaskExecutor<MovieUrlFetchTask> taskExecutor;

    public MovieSourceDao() {
        webPageFetcher = new WebPageFetcher();
        taskExecutor = new ParallelTaskExecutor<MovieUrlFetchTask>();
    }

    /**
     * If fetching or parsing throws, the exception is logged and adjustSourcesWithMovieParts still
     * runs on whatever sources were added before it. The result can therefore be empty or partial.
     * Names come from fetcher hostnames, not from the page.
     */
    public List<MovieSource> getSources(String episodeUrl) {
        List<MovieSource> sources = new ArrayList<MovieSource>();

        try {
            Elements sourceBox = webPageFetcher.getDocument(episodeUrl).select(sourceBoxSelector);
            Elements sourceElems = sourceBox.select(sourceElemsSelector);

            List<MovieUrlFetchTask> movieUrlFetchTasks = makeTaskList(sourceElems);
            // The list the executor returns replaces the built one, so sources are created only
            // from the tasks handed back.
            movieUrlFetchTasks = taskExecutor.start(movieUrlFetchTasks);
            for (MovieUrlFetchTask movieUrlFetchTask : movieUrlFetchTasks) {
                MovieSource movieSource = new MovieSource(movieUrlFetchTask.getUrlFetcher().getHostname(), movieUrlFetchTask.getMovieUrl());
                sources.add(movieSource);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception while downloading movie data source list: " + ex.getMessage(), ex);
        }

        sources = adjustSourcesWithMovieParts(sources);
        return sources;
    }

    /**
     * Iframes whose URL matches no known host are dropped, so the task list can be shorter than
     * sourceElems.
     */
    private List<MovieUrlFetchTask> makeTaskList(Elements sourceElems) {
        List<MovieUrlFetchTask> movieUrlFetchTasks = new ArrayList<MovieUrlFetchTask>(sourceElems.size());

        MovieUrlFetcherFactory.IMovieUrlFetcher rawMovieUrlFetcher;
        String sourceUrl;

        for (Element sourceElem : sourceElems) {
            sourceUrl = makeUrl(sourceElem.attr("src"));
            rawMovieUrlFetcher = MovieUrlFetcherFactory.getFetcher(sourceUrl);
            if (rawMovieUrlFetcher != null) {
                movieUrlFetchTasks.add(new MovieUrlFetchTask(rawMovieUrlFetcher, sourceUrl));
            }
        }

        return movieUrlFetchTasks;
    }

    /**
     * Example: sources named video44.net, yourupload.com, video44.net form two groups and become
     * "video44.net - part 1" and "video44.net - part 2" (parts 1 and 2) and "yourupload.com - part
     * 1" (part 1). Once parts are detected, every source gets a suffix, even a lone one. Groups
     * come out in HashMap order, not page order. With no parts detected, the list is returned
     * unchanged.
     */
    private List<MovieSource> adjustSourcesWithMovieParts(List<MovieSource> sources) {
        if(hasMovieParts(sources)) {
            Map<String, List<MovieSource>> partedSourcesMap = makePartedSourcesMap(sources);
            List<MovieSource> newMovieSources = new ArrayList<MovieSource>(sources.size());

            for (Map.Entry<String, List<MovieSource>> pair : partedSourcesMap.entrySet()) {
                List<MovieSource> partedSources = pair.getValue();

                // partNum is one-based and follows the order the sources had within the input
                // list.
                for (int idx = 0; idx < partedSources.size(); idx++) {
                    int partNum = idx + 1;
                    String partedSourceName = partedSources.get(idx).getName() + " - part " + partNum;
                    MovieSource movieSource = new MovieSource(partedSourceName, partedSources.get(idx).getUrl(), partNum);
                    newMovieSources.add(movieSource);
                }
            }

            sources = newMovieSources;
        }
        return sources;
    }

    /**
     * Compares each later source's name only with the first source's name; a list with zero or one
     * entries never has parts.
     */
    private boolean hasMovieParts(List<MovieSource> sources) {
        if (sources.size() > 1) {
            for (int idx = 1; idx < sources.size(); idx++) {
                if (sources.get(idx).getName() == sources.get(0).getName()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Groups sources by name and keeps each group in input order, so the caller can number the
     * parts. Each group list is sized to the whole input as an upper bound.
     */
    private Map<String, List<MovieSource>> makePartedSourcesMap(List<MovieSource> sources) {
        Map<String, List<MovieSource>> partedSourcesMap = new HashMap<String, List<MovieSource>>();

        for (MovieSource movieSource : sources) {
            List<MovieSource> movieSources = partedSourcesMap.get(movieSource.getName());

            if (movieSources == null) {
                movieSources = new ArrayList<MovieSource>(sources.size());
                partedSourcesMap.put(movieSource.getName(), movieSources);
            }

            movieSources.add(movieSource);
        }

        return partedSourcesMap;
    }

    /**
     * Wraps one fetcher call so the executor can run it. movieUrl stays null until run completes.
     * isSuccessful rejects both null, which the fetchers return on failure, and an empty string.
     */
    private static class MovieUrlFetchTask implements TaskRunnable {
        private MovieUrlFetcherFactory.IMovieUrlFetcher urlFetcher;
        private String sourceUrl;
        private String movieUrl;

        public MovieUrlFetchTask(MovieUrlFetcherFactory.IMovieUrlFetcher urlFetcher, String sourceUrl) {
            this.urlFetcher = urlFetcher;
            this.sourceUrl = sourceUrl;
        }

        @Override
        public void run() {
            movieUrl = urlFetcher.getUrl(sourceUrl);
        }

        @Override
        public boolean isSuccessful() {
            return movieUrl != null && movieUrl.length() > 0;
        }

        public String getMovieUrl() {
            return movieUrl;
        }

        public MovieUrlFetcherFactory.IMovieUrlFetcher getUrlFetcher() {
            return urlFetcher;
        }

    }

    /**
     * Holds one shared instance per host. getFetcher tries them in list order, so a URL containing
     * several hostnames goes to the earliest one.
     */
    private static class MovieUrlFetcherFactory {
        private static final String TAG = MovieUrlFetcherFactory.class.getSimpleName();

        private static List<IMovieUrlFetcher> movieUrlFetchers = new ArrayList<IMovieUrlFetcher>(Arrays.asList(
                new Video44MovieUrlFetcher(),
                new YouruploadMovieUrlFetcher(),
                new AuengineMovieUrlFetcher()));

        public static IMovieUrlFetcher getFetcher(String sourceUrl) {
            for (IMovieUrlFetcher urlFetcher : movieUrlFetchers) {
                if (sourceUrl.contains(urlFetcher.getHostname())) {
                    return urlFetcher;
                }
            }
            Log.w(TAG, "Unknown movie source: " + sourceUrl);
            return null;
        }

        /**
         * getHostname serves both as the match key in getFetcher and as the display name of the
         * resulting MovieSource.
         */
        public interface IMovieUrlFetcher {
            public String getHostname();
            public String getUrl(String sourceUrl);
        }

        private static class Video44MovieUrlFetcher implements IMovieUrlFetcher {
            private static final String TAG = Video44MovieUrlFetcher.class.getSimpleName();

            private static final String flashVarsSelector = "param[name=flashvars]";
            /**
             * The lazy group stops at the first '&', so the file value must be followed by another
             * parameter. A final file= with no '&' after it does not match, and the result stays
             * null.
             */
            private static final Pattern filePattern = Pattern.compile("file=(.+?)&");

            private WebPageFetcher webPageFetcher;

            public Video44MovieUrlFetcher() {
                webPageFetcher = new WebPageFetcher();
            }

            @Override
            public String getHostname() {
                return "video44.net";
            }

            @Override
            public String getUrl(String sourceUrl) {
                String movieUrl = null;

                try {
                    Elements flashVarElements = webPageFetcher.getDocument(sourceUrl).select(flashVarsSelector);

                    if (flashVarElements.size() == 0) {
                        Log.e(TAG, "Error no flash vars found for URL: " + sourceUrl);
                    } else {
                        // fromHtml unescapes entities such as "&amp;" so the pattern below splits
                        // on real '&' separators.
                        String flashVars = Html.fromHtml(flashVarElements.get(0).attr("value")).toString();

                        Matcher urlMatcher = filePattern.matcher(flashVars);
                        if (urlMatcher.find()) {
                            movieUrl = URLDecoder.decode(urlMatcher.group(1), "UTF-8");
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while extracting raw movie URL from URL: " + sourceUrl + "("+ ex.getMessage() +")", ex);
                }

                return movieUrl;
            }
        }

        private static class YouruploadMovieUrlFetcher implements IMovieUrlFetcher {
            private static final String TAG = YouruploadMovieUrlFetcher.class.getSimpleName();

            private static final String videoSelector = "meta[property=og:video]";

            private WebPageFetcher webPageFetcher;

            public YouruploadMovieUrlFetcher() {
                webPageFetcher = new WebPageFetcher();
            }

            @Override
            public String getHostname() {
                return "yourupload.com";
            }

            @Override
            public String getUrl(String sourceUrl) {
                String movieUrl = null;

                try {
                    Elements videoElements = webPageFetcher.getDocument(sourceUrl).select(videoSelector);

                    if (videoElements.size() == 0) {
                        Log.e(TAG, "Error no video elements found in URL: " + sourceUrl);
                    } else {
                        // Takes the first og:video tag's content as is, with no decoding. A tag
                        // without content yields an empty string, which isSuccessful counts as
                        // failure.
                        movieUrl = videoElements.get(0).attr("content");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while extracting raw movie URL from URL: " + sourceUrl + "("+ ex.getMessage() +")", ex);
                }

                return movieUrl;
            }
        }

        private static class AuengineMovieUrlFetcher implements IMovieUrlFetcher {
            private static final String TAG = AuengineMovieUrlFetcher.class.getSimpleName();

            /**
             * Captures a single-quoted value after "url:" that contains "videos". Since '.' does
             * not match line breaks, the value must sit on one line.
             */
            private static final Pattern urlPattern = Pattern.compile("url:\\s*'(.*?videos.*?)'");

            private WebPageFetcher webPageFetcher;

            public AuengineMovieUrlFetcher() {
                webPageFetcher = new WebPageFetcher();
            }

            @Override
            public String getHostname() {
                return "auengine.com";
            }

            @Override
            public String getUrl(String sourceUrl) {
                String movieUrl = null;

                try {
                    String page = webPageFetcher.getRawPage(new RequestData(sourceUrl));
                    Matcher urlMatcher = urlPattern.matcher(page);

                    if (urlMatcher.find()) {
                        movieUrl = URLDecoder.decode(urlMatcher.group(1), "UTF-8");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while extracting raw movie URL from URL: " + sourceUrl + "("+ ex.getMessage() +")", ex);
                }

                return movieUrl;
            }

        }
    }
}
