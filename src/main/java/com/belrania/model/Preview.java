/*
 * Builds a vertical card in code, with an image, a bold title and a three-line description, and
 * fills it from a web page fetched off the main thread. setData resets the card and starts a
 * LoadTask. The task's background step downloads the page through ServiceHandler and uses regexes
 * to pull og:title (falling back to the title tag), og:description and og:image. onPostExecute
 * applies the result only while the view's url still equals the task's url, then notifies the
 * listener.
 */
package com.belrania.model;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A link preview: the OpenGraph title (else the page title), description and image of a web
 * page. The page is fetched in the background; the listener hears when it is shown.
 */
public class Preview extends LinearLayout {

    public interface PreviewListener {
        void onDataReady(Preview preview);
    }

    /**
     * Non-greedy with DOTALL, so a title that spans lines is caught and the match stops at the
     * first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 2 holds a double-quoted value and group 3 a single-quoted one, and only one of them is
     * set on a match.
     */
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    private final ImageView image;
    private final TextView title;
    private final TextView description;
    private PreviewListener listener;
    private String url;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed 160dp height converted to pixels; for example, a density of 2.0 gives 320px.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * getResources().getDisplayMetrics().density)));
        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);
        description = new TextView(context);
        description.setMaxLines(3);
        description.setEllipsize(TextUtils.TruncateAt.END);
        addView(description);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the preview and loads the page at url, unless it already shows that url. A reply for
     * an earlier url is dropped.
     */
    public void setData(String url) {
        // url must be non-null because equals is called on it. A repeat of the current url leaves
        // both the shown preview and any running load untouched.
        if (url.equals(this.url)) {
            return;
        }
        this.url = url;
        title.setText("");
        description.setText("");
        // The image stays hidden until a reply names an og:image.
        image.setVisibility(GONE);
        new LoadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String meta(String html, String property) {
        // The pattern is compiled on each call because the property name is part of it;
        // Pattern.quote keeps characters such as the colon literal. Content is then searched over
        // the whole matched tag, so it may come before or after the property attribute.
        Matcher tag = Pattern.compile("<meta[^>]+(property|name)\\s*=\\s*[\"']" + Pattern.quote(property) + "[\"'][^>]*>",
                Pattern.CASE_INSENSITIVE).matcher(html);
        if (!tag.find()) {
            return "";
        }
        Matcher content = CONTENT.matcher(tag.group());
        // Takes whichever quote group matched, then turns HTML entities into plain text.
        return content.find() ? decode(content.group(2) != null ? content.group(2) : content.group(3)) : "";
    }

    private static String decode(String htmlText) {
        return Html.fromHtml(htmlText).toString().trim();
    }

    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        private final String pageUrl;

        LoadTask(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String html = new ServiceHandler().makeServiceCall(pageUrl, ServiceHandler.GET);
            // A null here means a non-200 reply or an I/O failure, and onPostExecute then shows
            // the bare url as the title.
            if (html == null) {
                return null;
            }
            String pageTitle = meta(html, "og:title");
            if (pageTitle.isEmpty()) {
                Matcher m = TITLE.matcher(html);
                pageTitle = m.find() ? decode(m.group(1)) : "";
            }
            return new String[]{pageTitle, meta(html, "og:description"), meta(html, "og:image")};
        }

        @Override
        protected void onPostExecute(String[] page) {
            // url is the outer view's field and is replaced by each setData, so this check drops
            // replies for superseded urls.
            if (!pageUrl.equals(url)) {
                return;
            }
            if (page == null) {
                title.setText(pageUrl);
                return;
            }
            title.setText(page[0].isEmpty() ? pageUrl : page[0]);
            description.setText(page[1]);
            if (!page[2].isEmpty()) {
                image.setVisibility(VISIBLE);
                // Picasso loads the image asynchronously, so the view is made visible before the
                // bitmap arrives.
                Picasso.with(getContext()).load(page[2]).into(image);
            }
            // Reached only when the page parsed; the failed-fetch branch returns before the
            // listener is called.
            if (listener != null) {
                listener.onDataReady(Preview.this);
            }
        }
    }
}
