/*
 * Binds a news feed to a list: row 0 is a create-post header showing the user's stored profile
 * picture, and every later row shows a News post as a video embed, a picture or text with a link
 * preview, chosen by its content-type code. Each post row wires a Share button to the Facebook
 * share dialog and, alongside it, a ShareAsyncTask that reports the share to the server and shows
 * the server's reply in a Snackbar on the container view. Picture shares go through the Picasso
 * target field, which turns the downloaded bitmap into photo content for the adapter's
 * ShareDialog. The post's local shared flag is set on click, so later binds of that row show
 * "Shared". ShareAsyncTask passes its reply through the responseText field rather than its return
 * value, so its background step and onPostExecute share that field.
 */
package com.belrania.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.belrania.Utility.utils;
import com.belrania.iebapp.MainActivity;
import com.belrania.iebapp.MemberDetail;
import com.belrania.iebapp.R;
import com.belrania.iebapp.ShareResponse;
import com.belrania.iebapp.model.News;
import com.belrania.iebapp.util.IntentKey;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.Preview;
import com.belrania.model.PublicVariableLink;
import com.belrania.post.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array adapter over the posts list with two row layouts; it keeps the hosting Activity because
 * click handlers cast it to MainActivity, start activities and show share dialogs from it.
 */
public class PostAdapter extends ArrayAdapter<News>{
    private final List<News> posts;
    private static final String TAG = "PostAdapter";
    private static final String LOG_TAG = PostAdapter.class.getSimpleName();
    /**
     * Created in the constructor; it only acts when attached to a YouTubeThumbnailView whose tag
     * holds a video id.
     */
    private final ThumbnailListener thumbnailListener;
    /**
     * Filled by ThumbnailListener on successful initialization, keyed by the view, so each
     * thumbnail view is paired with the loader that serves it.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    /**
     * Universal Image Loader singleton, used for the header profile picture and each post's
     * creator picture with the shared options below.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity context;
    DisplayImageOptions options;
    /**
     * View that hosts the Snackbars and the share progress bar; it is not part of any row, so
     * messages outlive row recycling.
     */
    private View containerView;

    /**
     * The member id is appended directly after this prefix, then "&postContentId=" and the content
     * id; see ShareAsyncTask.
     */
    private static String CONTENT_REQUEST_URL = PublicVariableLink.urlLinkRecharge + "postContentShareRating.jsp?key=&memberId=";
    HttpEntity entity;
    HttpResponse response;
    /**
     * Written by ShareAsyncTask.doInBackground and read in its onPostExecute; it is reset to null
     * at the start of each run, so null means the request was skipped or failed.
     */
    String responseText;
    /**
     * Public so the hosting Activity can reach it; the Facebook SDK delivers share results
     * registered against it only when that Activity forwards onActivityResult to it.
     */
    public CallbackManager callbackManager;
    /**
     * One dialog for the whole adapter, used by picture shares for both the callback registration
     * and the photo content shown by target.
     */
    ShareDialog shareDialog;

    private static String POST_OWNER_DATA_URL  = PublicVariableLink.urlLinkRecharge + "getClientContactDetailsInfo.php?IdClient=";


    /**
     * Stores the list by reference, so changes made to the caller's list appear after
     * notifyDataSetChanged.
     */
    public PostAdapter(Activity context, ArrayList<News> posts, View containerView) {
        super(context, 0, posts);
        this.context = context;
        // The SDK is initialized before the CallbackManager and ShareDialog are built from it.
        FacebookSdk.sdkInitialize( context.getApplicationContext() );
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog( context );
        thumbnailListener = new ThumbnailListener();
        thumbnailViewToLoaderMap = new HashMap<>();
        this.posts = posts;

        context.getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
        this.containerView = containerView;

        // Options shared by every image load: resetViewBeforeLoading clears a recycled ImageView
        // so it does not flash the previous row's picture, images are cached in memory and on
        // disk, and ImageScaleType.EXACTLY decodes to the target view size.
        options = new DisplayImageOptions.Builder() .delayBeforeLoading(0) .resetViewBeforeLoading(true).cacheInMemory(true) .cacheOnDisk(true) .imageScaleType(ImageScaleType.EXACTLY) .build();

    }

    /**
     * Picks the layout from getItemViewType, reuses convertView when given, then rebinds every
     * listener and visibility, because a recycled row still carries the previous post's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listItemView = null;

        {
            // Because getViewTypeCount reports 2 and this value separates them, any convertView
            // passed in was made from the same layout as the one needed here.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                if (convertView == null) {
                    listItemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_post_first_item, parent, false);
                } else {
                    listItemView = convertView;
                }
                // The picture path is read from shared preferences on every bind, so a changed
                // picture shows on the next refresh; an empty value leaves the ImageView as it
                // was.
                String userImagePath = context.getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE).getString("userImagePath", "");
                ImageView profilePic = (ImageView) listItemView.findViewById(R.id.pro_pic);
                CardView layout = (CardView) listItemView.findViewById(R.id.layout);
                if (userImagePath.length() > 0) {
                    imageLoader.displayImage(userImagePath, profilePic, options);
                }

                // Tapping the header card asks MainActivity's newsFragment to show its create-post
                // layout; this cast needs the adapter to be built with a MainActivity.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).newsFragment.showCreatePostLayout();
                    }
                });
            } else {
                // Position 0 always takes the header branch, so the News stored at index 0 is
                // never bound as a post by this method.
                final News currentPost = getItem(position);
                listItemView = (convertView == null) ? LayoutInflater.from(getContext()).inflate(R.layout.list_item_post, parent, false) : convertView;
                final Button bLinkCopy = (Button) listItemView.findViewById(R.id.copyLink);

                final ReadMoreTextView tvPostDesc = (ReadMoreTextView) listItemView.findViewById(R.id.post_desc);

                final Preview ogPreview = (Preview) listItemView.findViewById(R.id.preview);
                TextView tvShareCounter = (TextView) listItemView.findViewById(R.id.tv_share_count);
                // A NullPointerException raised here is swallowed, leaving the counter showing
                // whatever text the recycled view last held.
                try {
                    tvShareCounter.setText(currentPost.getContentPostShare() + " Shares");
                } catch (NullPointerException npe) {

                }

                // Looked up in containerView, not the row, so every row toggles the same progress
                // bar.
                final ProgressBar sharePbar = (ProgressBar) containerView.findViewById(R.id.share_pbar);
                final WebView webViewVideo = (WebView) listItemView.findViewById(R.id.webview);
                final ImageView ivPostPic = (ImageView) listItemView.findViewById(R.id.post_pic);


                final Button btnShare = (Button) listItemView.findViewById(R.id.btn_share);

                // The content-type code picks the media: "VI" shows the WebView, "PC" the picture,
                // "TX" the link preview; for any other code none of the three branches runs and
                // the media views keep their recycled visibility.
                if (currentPost.getContentType().equals("VI")) {
                    String frameVideo = "";
                    webViewVideo.setVisibility(View.VISIBLE);
                    ogPreview.setVisibility(View.GONE);
                    // An empty WebChromeClient is set alongside JavaScript so the embedded players
                    // can run and go fullscreen inside the WebView.
                    webViewVideo.setWebChromeClient(new WebChromeClient() {
                    });
                    webViewVideo.getSettings().setJavaScriptEnabled(true);
                    String videoLink = currentPost.getContentVideoLinkOpt();
                    // For a link such as ".../watch?v=abc" the text after the first "=" is taken,
                    // giving "abc", which becomes the embed path; a link with no "=" throws, is
                    // logged, and leaves the id empty.
                    if (videoLink.contains("youtube")) {
                        try {
                            frameVideo = videoLink.split("=")[1];
                        } catch (ArrayIndexOutOfBoundsException aioub) {
                            Log.d("IOI", videoLink);
                        }
                        // The id is HTML-escaped before being placed inside the src attribute of
                        // the iframe.
                        frameVideo = "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + TextUtils.htmlEncode(frameVideo) + "\" frameborder=\"0\" allowfullscreen></iframe>";

                    } else if (videoLink.contains("facebook")) {
                        videoLink = videoLink.replace("/", "%2F");
                        videoLink = videoLink.replace(":", "%3A");

                        frameVideo = "<html> <head> <script type=\"text/javascript\"> function resizeIframe(obj){ obj.style.height = 0; obj.style.height = obj.contentWindow.document.body.scrollHeight + 'px'} </script> </head> <body> <iframe width=\"100%\" height=\"100%\" src=\"https://www.facebook.com/plugins/video.php?href=" + TextUtils.htmlEncode(videoLink) + "\"  style=\"border:none\" allowfullscreen></iframe></body></html>";
                    }
                    Log.e("facebookVideo", frameVideo);
                    // If the link matches neither host, frameVideo is still the empty string and
                    // the WebView loads empty content.
                    webViewVideo.loadData(frameVideo, "text/html", "utf-8");
                    ivPostPic.setVisibility(View.GONE);
                    // The shared flag decides whether the button only reminds the user or starts a
                    // new share.
                    if (currentPost.isSharedByClient()) {
                        btnShare.setText("Shared");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Snackbar snackbar = Snackbar.make(containerView, "Already shared by you!!", Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("DISMISS", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                            }
                        });
                    } else {
                        btnShare.setText("Share");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag is set before the dialog opens, so the next bind shows
                                // "Shared" whether or not the user completes the share.
                                currentPost.setSharedByClient(true);
                                sharePbar.setVisibility(View.VISIBLE);
                                Log.d("U-DEBUG", "VIDEO " + currentPost.getContentPostLink());
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setQuote(currentPost.getContentTitle() + "\n" + currentPost.getContentDesc())
                                        .setContentUrl(Uri.parse(currentPost.getContentPostLink()))
                                        .build();
                                // The static show uses its own dialog, so the callback registered
                                // for picture shares does not apply to video shares.
                                ShareDialog.show(context, content);
                                // Runs in parallel with the dialog; the server is told about the
                                // share as soon as the button is tapped.
                                new ShareAsyncTask().execute(currentPost.getContentId());
                                // Triggers a rebind so this row is redrawn through the "Shared"
                                // branch.
                                notifyDataSetChanged();
                                // Hidden in the same click handler that showed it, so the bar is
                                // visible only for the duration of this synchronous code.
                                sharePbar.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Copies the raw video link, not the embed markup; a null clipboard service
                    // gets a short error toast instead.
                    bLinkCopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip;
                            clip = ClipData.newPlainText("Joy Bangla Post", currentPost.getContentVideoLinkOpt());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, "Link copied to clipboard.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Clipboard error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (currentPost.getContentType().equals("PC")) {
                    // Picture posts hide both the WebView and the preview, so a recycled video or
                    // text row does not keep them visible.
                    webViewVideo.setVisibility(View.GONE);
                    ivPostPic.setVisibility(View.VISIBLE);
                    ogPreview.setVisibility(View.GONE);

                    // Picasso loads the picture link straight into the row's ImageView.
                    Picasso.with(context).load(currentPost.getContentPictureLinkOpt()).into(ivPostPic);
                    Log.d("here_i_am", currentPost.getContentPictureLinkOpt());
                    if (currentPost.isSharedByClient()) {
                        btnShare.setText("Shared");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Snackbar snackbar = Snackbar.make(containerView, "Already shared by you!!", Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("DISMISS", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                            }
                        });
                    } else {
                        btnShare.setText("Share");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button text is changed directly here because this handler
                                // never calls notifyDataSetChanged.
                                btnShare.setText("Shared");
                                currentPost.setSharedByClient(true);
                                Log.d("U-DEBUG", "PICTURE " + currentPost.getContentPostLink());
                                // The callback is registered on the adapter-wide dialog on each
                                // picture share tap; these toasts therefore follow the photo
                                // dialog opened by target.
                                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        Toast.makeText(context, "Share successfull", Toast.LENGTH_SHORT).show();
                                        Logger.d("U-D DDDD");
                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(context, "Share canceled", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        Toast.makeText(context, "Shared Error!!", Toast.LENGTH_SHORT).show();
                                    }
                                });


                                // The server report starts before the picture is downloaded and
                                // the dialog appears, so it runs whether or not the user finishes
                                // sharing.
                                new ShareAsyncTask().execute(currentPost.getContentId());
                                // The bitmap is loaded into the target field, which is held as a
                                // field because Picasso keeps only a weak reference to a Target;
                                // target opens the photo share dialog once the bitmap arrives.
                                Picasso.with(context).load(currentPost.getContentPictureLinkOpt()).into(target);
                                // Replaces this button's handler in place so a second tap before
                                // the next rebind shows the "already shared" Snackbar.
                                btnShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Snackbar snackbar = Snackbar.make(containerView, "Already shared by you!!", Snackbar.LENGTH_INDEFINITE);
                                        snackbar.setAction("DISMISS", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                snackbar.dismiss();
                                            }
                                        });
                                        snackbar.show();
                                    }
                                });
                            }
                        });
                    }
                    // Copies the picture link, with the same clipboard checks as the video branch.
                    bLinkCopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip;
                            clip = ClipData.newPlainText("Joy Bangla Post", currentPost.getContentPictureLinkOpt());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, "Link copied to clipboard.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Clipboard error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (currentPost.getContentType().equals("TX")) {
                    // Title and description joined by a newline, used as the quote on the shared
                    // link.
                    final String sQuote;
                    webViewVideo.setVisibility(View.GONE);
                    ivPostPic.setVisibility(View.GONE);
                    // The preview is shown only for a non-empty post link; setData hands that link
                    // to Preview and a tap opens it in an external viewer.
                    if (currentPost.getContentPostLink() != null && currentPost.getContentPostLink().length() > 0) {
                        ogPreview.setData(currentPost.getContentPostLink());
                        ogPreview.setListener(new Preview.PreviewListener() {
                            @Override
                            public void onDataReady(Preview preview) {

                            }
                        });
                        ogPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentPost.getContentPostLink()));
                                context.startActivity(i);
                            }
                        });
                        ogPreview.setVisibility(View.VISIBLE);
                    } else {
                        ogPreview.setVisibility(View.GONE);
                    }
                    sQuote = currentPost.getContentTitle() + "\n" + currentPost.getContentDesc();


                    if (currentPost.isSharedByClient()) {
                        btnShare.setText("Shared");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Snackbar snackbar = Snackbar.make(containerView, "Already shared by you!!", Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("DISMISS", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                            }
                        });
                    } else {
                        // Post link used for sharing, falling back to a fixed URL when it is null
                        // or empty, since a link share needs a content URL.
                        final String sLinkForShare = TextUtils.isEmpty(currentPost.getContentPostLink()) ? "https://www.google.com" : currentPost.getContentPostLink();
                        btnShare.setText("Share");
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnShare.setText("Shared");
                                Log.d("U-DEBUG", "VIDEO " + currentPost.getContentPostLink());
                                Logger.d("U-DEBUG0" + currentPost.getContentTitle() + " ");
                                currentPost.setSharedByClient(true);
                                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(sLinkForShare)).setQuote(sQuote).build();
                                ShareDialog.show(context, content);
                                // Started after the dialog is shown; its reply appears as a
                                // Snackbar on the container view.
                                new ShareAsyncTask().execute(currentPost.getContentId());
                                notifyDataSetChanged();
                            }
                        });
                    }
                    bLinkCopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip;
                            clip = ClipData.newPlainText("Joy Bangla Post", currentPost.getContentPostLink());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, "Link copied to clipboard.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Clipboard error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                // Title and description are hidden when empty, and otherwise passed through
                // utils.decodeUnicode before display.
                final TextView tvPostTitle = (TextView) listItemView.findViewById(R.id.post_title);
                if (TextUtils.isEmpty(currentPost.getContentTitle())) {
                    tvPostTitle.setVisibility(View.GONE);
                } else {
                    tvPostTitle.setVisibility(View.VISIBLE);
                    tvPostTitle.setText(utils.decodeUnicode(currentPost.getContentTitle()));
                }
                if (TextUtils.isEmpty(currentPost.getContentDesc())) {
                    tvPostDesc.setVisibility(View.GONE);
                } else {
                    tvPostDesc.setVisibility(View.VISIBLE);
                    tvPostDesc.setText(utils.decodeUnicode(currentPost.getContentDesc()));
                }

                TextView tvCreator = (TextView) listItemView.findViewById(R.id.contentCreator);
                TextView tvCreatorType = (TextView) listItemView.findViewById(R.id.contentCreatorType);
                TextView tvPostTime = (TextView) listItemView.findViewById(R.id.contentDate);
                ImageView ivCreatorImage = (ImageView) listItemView.findViewById(R.id.contentCreatorImg);
                tvCreatorType.setText(currentPost.getContentOwnerType());
                // Expects the time string in the "yyyy-MM-dd HH:mm..." shape that getFormattedDate
                // splits.
                tvPostTime.setText(getFormattedDate(currentPost.getContentDateTime()));
                // The creator picture is requested for every post, even when the path is empty.
                imageLoader.displayImage(currentPost.getContentOwnerPic(), ivCreatorImage, options);
                // An empty owner picture is treated as an admin post: the name shows "ADMIN" and
                // has no click handler.
                if (!TextUtils.isEmpty(currentPost.getContentOwnerPic())) {
                    tvCreator.setText(currentPost.getContentOwnerName());
                    tvCreator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String memberId = currentPost.getContentOwnerId();
                            Intent intent = new Intent(context, MemberDetail.class);
                            // The owner id must parse as an int; a non-numeric id throws
                            // NumberFormatException when the name is tapped.
                            intent.putExtra(IntentKey.MEMBER_ID.getKey(), Integer.parseInt(memberId));
                            context.startActivity(intent);
                        }
                    });
                } else {
                    tvCreator.setText("ADMIN");
                    // Clears any listener a recycled row kept from a post with a real owner.
                    tvCreator.setOnClickListener(null);
                }

            }
        }

        return listItemView;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm..." into "h.mm AM dd-Mon-yyyy"; for hour "14" and minute "30" the
     * time part becomes "2.30 PM", and month "07" becomes "Jul". A string without a space, or with
     * too few ":" or "-" parts, throws ArrayIndexOutOfBoundsException, and a non-numeric hour
     * throws NumberFormatException.
     */
    private String getFormattedDate(String sDate){
        String amPm = "";
        String hr = sDate.split(" ")[1].split(":")[0];
        int ihour = Integer.parseInt(hr);
        // Hours 1 to 11 keep their text, so hour "09" shows as "09.xx"; only the PM branch drops
        // the leading zero through Integer.toString.
        String time = sDate.split(" ")[1].split(":")[0]+"."+sDate.split(" ")[1].split(":")[1];
        // Date parts are reordered from year-month-day to day-month-year, with the month number
        // swapped for its short name.
        String date = sDate.split(" ")[0].split("-")[2]+"-"+getMonthNameFromNumeic(sDate.split(" ")[0].split("-")[1])+"-"+sDate.split(" ")[0].split("-")[0];
        if(ihour>=0 && ihour<=11){
            amPm = "AM";
            // midnight is shown as 12 on a 12-hour clock
            if (ihour == 0) {
                time = "12."+sDate.split(" ")[1].split(":")[1];
            }
        }else{
            // For hours 12 to 23, "13" gives 1 and "23" gives 11.
            int i = (Integer.parseInt(sDate.split(" ")[1].split(":")[0]))%12;
            // noon is shown as 12 on a 12-hour clock
            if (i == 0) {
                i = 12;
            }
            amPm = "PM";
            time = Integer.toString(i)+"."+sDate.split(" ")[1].split(":")[1];
        }

        return time+" "+amPm+" "+date;
    }
    /**
     * Maps two-digit month text to a three-letter English name; anything else, such as "7" without
     * a leading zero, gives an empty string, so the date shows a bare "dd--yyyy".
     */
    private String getMonthNameFromNumeic(String sMonth){
        String monthName = "";
        switch (sMonth){
            case "01":
                monthName = "Jan";
                break;
            case "02":
                monthName = "Feb";
                break;
            case "03":
                monthName = "Mar";
                break;
            case "04":
                monthName = "Apr";
                break;
            case "05":
                monthName = "May";
                break;
            case "06":
                monthName = "Jun";
                break;
            case "07":
                monthName = "Jul";
                break;
            case "08":
                monthName = "Aug";
                break;
            case "09":
                monthName = "Sep";
                break;
            case "10":
                monthName = "Oct";
                break;
            case "11":
                monthName = "Nov";
                break;
            case "12":
                monthName = "Dec";
                break;
        }
        return monthName;
    }
    /**
     * Position 0 is the create-post header type and every other position the post type, matching
     * the two layouts getView inflates.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two view types, so the list keeps separate recycle pools for header and post rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Handles both YouTube thumbnail initialization and thumbnail loading; the video id must be
     * stored as a String tag on the view before initialization finishes.
     */
    private final class ThumbnailListener implements
            YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            // The listener registers itself for load events, so the same object handles loading
            // and errors for every view.
            loader.setOnThumbnailLoadedListener(this);
            thumbnailViewToLoaderMap.put(view, loader);
            view.setImageResource(R.drawable.loading_thumbnail);
            // The tag is cast to String, so a non-String tag throws ClassCastException here.
            String videoId = (String) view.getTag();
            loader.setVideo(videoId);
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
            // Initialization failure and loading error both show the same no_thumbnail drawable.
            view.setImageResource(R.drawable.no_thumbnail);
        }

        /**
         * No action, so the loaded image stays as the loader set it.
         */
        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            view.setImageResource(R.drawable.no_thumbnail);
        }
    }

    PostOwnerClickTask currentClickTask = null;
    /**
     * Fetches a post owner's contact data on a background thread, stores it, and opens
     * MemberDetail in post-owner mode.
     */
    private class PostOwnerClickTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            // The owner id arrives as the first parameter; a null result skips storing and
            // navigation.
            String json = Utils.fetchPostOwnerData(params[0]);
            if(json!=null){
                Log.e("ownerData", json);
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
                // Stored synchronously with commit, so the value is written before MemberDetail
                // starts and reads it.
                sharedPreferences.edit().putString("clickContactData", json).commit();
                // The "postOwnerClick" extra set to "yes" marks this launch as coming from a post
                // owner tap.
                Intent intent = new Intent(context, MemberDetail.class);
                intent.putExtra("postOwnerClick", "yes");

                context.startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shared by all picture rows; each successful load opens the adapter's ShareDialog with the
     * bitmap as a single photo.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            // The photo dialog opens only when the dialog type is supported on the device;
            // otherwise nothing is shown, and failed loads are also ignored.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    /**
     * Reports a share to the server in the background and shows the server's reply, or an error
     * text, in an indefinite Snackbar.
     */
    private class ShareAsyncTask extends AsyncTask<String, Void, ShareResponse> {
        @Override
        protected ShareResponse doInBackground(String... params) {
            // Reset first so a skipped or failed request leaves null for onPostExecute.
            responseText = null;
            // With no content id the request is not sent and the Snackbar reports no response.
            if (params.length >= 1 && params[0] != null) {
                PreferenceManager prMan = new PreferenceManager(context);
                HttpClient client = new DefaultHttpClient();
                // Member id and content id go in the query string, while the password goes in the
                // form body below.
                HttpPost post = new HttpPost(CONTENT_REQUEST_URL + prMan.getMemberId() + "&postContentId=" + params[0]);
                try {
                    // The password is sent as a UTF-8 url-encoded form field named "password".
                    post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("password", prMan.getPassword())), "UTF-8"));
                    response = client.execute(post);
                    entity = response.getEntity();
                    // The body is trimmed so surrounding whitespace does not break JSON parsing.
                    responseText = EntityUtils.toString(entity);
                    responseText = responseText.trim();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Shuts down the client's connections whether or not the request succeeded.
                client.getConnectionManager().shutdown();

            }
            // The reply travels through responseText, so the ShareResponse parameter of
            // onPostExecute is always null.
            return null;
        }

        @Override
        protected void onPostExecute(final ShareResponse shareResponse) {
            // Chooses the message: the JSON field "ResponseText" on success, a parse-error text
            // when the body is not JSON or lacks that field, and a no-response text when
            // responseText is null.
            String message = "";
            if (responseText != null) {
                JSONObject object;
                try {
                    object = new JSONObject(responseText);
                    message = object.getString("ResponseText");
                } catch (JSONException e) {

                    e.printStackTrace();
                    message = "JSON Parsing Error , Malformed JSON !";

                }
            } else {
                message = "No response from server!";
            }
            // Indefinite length, so the message stays until the user taps DISMISS.
            final Snackbar snackbar = Snackbar.make(containerView, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("DISMISS", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();

        }
    }
}
