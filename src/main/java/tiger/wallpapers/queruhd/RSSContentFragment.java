/*
 * Builds one feed-entry page from its Bundle. newInstance packs the title, link, HTML content,
 * display date and link mode into the arguments, and onCreateView reads them back, so a page the
 * system recreates from its saved arguments shows the same entry. The title is passed through
 * Html.fromHtml, so entities and inline tags in it render as text.
 */
package tiger.wallpapers.queruhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One feed entry: its title, relative date and HTML content. A tapped link opens in the page
 * itself when links open in the app, else through BuildFlags.openLink.
 */
public class RSSContentFragment extends Fragment {

    /**
     * Argument keys; they only need to match between newInstance and onCreateView.
     */
    private static final String TITLE = "title";
    private static final String LINK = "link";
    private static final String CONTENT = "content";
    private static final String PUB_DATE = "pubDate";
    private static final String OPEN_LINK_IN_APP = "openLinkInApp";

    /**
     * @param pubDate the date as shown, already relative; empty hides it
     */
    public static RSSContentFragment newInstance(String title, String link, String content, String pubDate, boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(LINK, link);
        args.putString(CONTENT, content);
        args.putString(PUB_DATE, pubDate);
        args.putBoolean(OPEN_LINK_IN_APP, openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        Bundle args = getArguments();

        ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(args.getString(TITLE, "")));

        // The empty default also covers a null date, since Bundle.getString returns the default
        // for a missing or null value, so the line is hidden instead of failing on equals.
        String pubDate = args.getString(PUB_DATE, "");
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setText(pubDate);
        date.setVisibility(pubDate.equals("") ? View.GONE : View.VISIBLE);

        final boolean openLinkInApp = args.getBoolean(OPEN_LINK_IN_APP);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Returning false lets the WebView navigate itself; returning true tells it the app
        // handled the URL, so the entry content stays loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (openLinkInApp) {
                    return false;
                }
                BuildFlags.openLink(getActivity(), url);
                return true;
            }
        });
        // The entry link as base URL lets relative src and href values in the content resolve
        // against the entry's site.
        webView.loadDataWithBaseURL(args.getString(LINK), args.getString(CONTENT), "text/html", "utf-8", null);
        return view;
    }
}
