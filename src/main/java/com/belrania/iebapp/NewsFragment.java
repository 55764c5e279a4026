/*
 * Shows a paged news feed in a list, plus a form for writing a post made of text and at most one
 * attachment, either an image or a video link. The NewsPresenter loads pages and reports back
 * through setTotalPage and updateListView. Scrolling onto the last row asks for the next page.
 * Resume, pull-to-refresh, search edits and closing search each clear the list down to its index-0
 * placeholder and ask for page 1. The filterLoadFinished flag keeps scrolling from asking for
 * another page while one is pending. Posting sends the text, its first URL, a type code and a
 * Base64 JPEG as a Volley POST form; creatingPost and the disabled button block a second submit
 * until the form is reset.
 */
package com.belrania.iebapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belrania.Utility.enums;
import com.belrania.Utility.utils;
import com.belrania.adapter.PostAdapter;
import com.belrania.iebapp.model.News;
import com.belrania.iebapp.presenter.NewsPresenter;
import com.belrania.iebapp.presenter.Presenter;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.PublicVariableLink;
import com.belrania.post.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;
import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

/**
 * Acts as the presenter's Presenter.View, the list's scroll listener and the refresh listener, so
 * paging, refresh and search all run through this one object's fields.
 */
public class NewsFragment extends Fragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener ,Presenter.View{

    Button btPostContent;
    ImageView ivUserImage,ivPostPreview,btClosePost,btCloseImage;
    EditText etPostContent;
    TextView tvPostTime,tvUserName,tvAddedPhoto,tvAddedVideo,tvAddPhotoTitle,tvAddVIdeoTitle;
    LinearLayout imageLayout,videoLayout;
    RelativeLayout previewLayout;
    ScrollView newPostLayout;
    ProgressBar uploadProgress;
    TextView uploadText;
    AlertDialog pickImageDialog;
    public Bitmap photo;
    /**
     * One-based page counter; it is reset to 1 whenever the list is cleared and raised by one per
     * next-page request.
     */
    public int currentPage = 1;
    private Presenter mPresenter;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    ListView mListView;
    List<News> objectList;
    BaseAdapter mAdapter;
    /**
     * filterLoadFinished is false only while a scroll-triggered page request is pending;
     * creatingPost is true from submit until the request fails or the form is cleaned.
     */
    boolean filterLoadFinished, creatingPost,isSwipeRefresh,loaded=false;
    /**
     * Upper bound for paging until the presenter calls setTotalPage; onScrollStateChanged stops
     * asking once currentPage reaches it.
     */
    public int totalPage = 1000;
    String filterSearchString,postContent,postContentLink,postType,jsonResponse;
    /**
     * The attachment state: a chosen image leaves encodedImage non-empty and videoLink empty, and
     * a chosen video does the reverse; extractPostType reads these at submit.
     */
    public String filePath,videoLink,encodedImage;
    AlertDialog postingDialog;
    PreferenceManager preferenceManager;
    MaterialSearchView searchView;
    MainActivity activity;
    View loadingView;

    public NewsFragment() {
    }

    /**
     * Called by the presenter with the page count it learns, which then bounds
     * onScrollStateChanged.
     */
    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        Log.d("U-DEBUG","TotalPage "+totalPage);
    }


    /**
     * The search view lives in the activity's layout rather than this fragment's, so it is looked
     * up here; onCreateOptionsMenu later wires listeners onto it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("UIU-FIGHT","onActivityCreated got called");
        super.onActivityCreated(savedInstanceState);
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view_mat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("UIU-FIGHT","onCreate got called");
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("UIU-FIGHT","onCreateView got called");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // A new presenter is made for each created view, so callbacks go to this fragment
        // instance.
        mPresenter = new NewsPresenter(this);
        mProgressBar = view.findViewById(R.id.share_pbar);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        newPostLayout = view.findViewById(R.id.post_content);

        // Starts as true so the first scroll to the bottom may request page 2.
        filterLoadFinished = true;
        swipeRefreshLayout.setOnRefreshListener(this);
        objectList = new ArrayList<>();
        // Placeholder at index 0; every later clear keeps it and removes only indices 1 onward, so
        // the real items start at index 1.
        objectList.add(new News());
        filterSearchString = "";
        isSwipeRefresh = false;
        // The adapter is handed the same list object, so later addAll and clear calls on
        // objectList show up after notifyDataSetChanged.
        mAdapter = new PostAdapter(getActivity(), (ArrayList<News>) objectList, view);
        mListView = (ListView) view.findViewById(R.id.listview_post);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
        currentPage = 1;
        loadingView = view.findViewById(R.id.loadItemsLayout_listView);

        //Setup for Image Downloading from URL
        options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Image loader: up to 10 download threads, memory and disk caching, and images scaled to
        // the exact view size by default.
        config = new ImageLoaderConfiguration.Builder(activity)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .diskCacheExtraOptions(480, 320, null)
                .threadPoolSize(10)
                .build();
        ImageLoader.getInstance().init(config);

        // Registers this fragment on the host activity, which gives MainActivity a reference to
        // it.
        activity.newsFragment = this;
        tvUserName = view.findViewById(R.id.memberName);
        tvPostTime = view.findViewById(R.id.postTime);
        tvAddPhotoTitle = view.findViewById(R.id.add_photo);
        tvAddedPhoto = view.findViewById(R.id.added_photo);
        tvAddVIdeoTitle = view.findViewById(R.id.add_video);
        tvAddedVideo = view.findViewById(R.id.added_video);
        etPostContent = view.findViewById(R.id.text_to_post);
        btClosePost = view.findViewById(R.id.close_post);
        btCloseImage = view.findViewById(R.id.close_image);
        ivUserImage = view.findViewById(R.id.pro_pic);
        ivPostPreview = view.findViewById(R.id.image_to_post);
        btPostContent = view.findViewById(R.id.signIn);
        previewLayout = view.findViewById(R.id.image_details);
        imageLayout = view.findViewById(R.id.click_image);
        videoLayout = view.findViewById(R.id.click_video);

        //Username and User image setup
        preferenceManager = new PreferenceManager(activity);
        // The header shows the signed-in member's stored name and picture.
        String memberName = preferenceManager.getMemberName();
        String memberProPic = preferenceManager.getMemberProPic();
        tvUserName.setText(memberName);
        utils.displayImage(ivUserImage, memberProPic);

        btClosePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCreatePostLayout();
            }
        });

        // Removing the image clears its preview, path and encoded data, so extractPostType will no
        // longer pick the image type.
        btCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvAddedPhoto.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                tvAddPhotoTitle.setVisibility(View.VISIBLE);
                tvAddedPhoto.setText("");
                filePath = "";
                encodedImage = "";
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickMedia();
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertVideoLink();
            }
        });

        // Submit handler: it needs a connection and at least one of text, image or video. It then
        // sets fields in a fixed order, because getParams reads postContent, postContentLink and
        // postType when Volley builds the request.
        btPostContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a post is in progress are ignored.
                if(!creatingPost){
                    ConnectionDetector cd = new ConnectionDetector(activity);
                    if(cd.isConnectingToInternet()){
                        // The check uses the trimmed text, as extractContentAndLink does later.
                        if(etPostContent.getText().toString().trim().isEmpty() &&encodedImage.isEmpty() && videoLink.isEmpty()){
                            utils.showSnackBar(activity, activity, "Please Write a Post", enums.MessageType.Negative);
                        }else {
                            // The flag and the disabled button stay set until the error listener,
                            // a non-1 response code or cleanPostLayout clears them.
                            creatingPost = true;
                            btPostContent.setEnabled(false);
                            extractContentAndLink();
                            extractPostType();
                            postContent();
                        }
                    }else {
                        utils.showSnackBar(activity, activity, "Please Connect to Internet", enums.MessageType.Negative);
                    }

                }
            }
        });
        return view;
    }
    /**
     * Shows a blocking dialog, then queues a form POST on the shared Volley queue; the listeners
     * below close the dialog on every outcome.
     */
    private void postContent() {
        showPostingDialog();
        String postURL = PublicVariableLink.urlLinkRecharge + "postContentRequest.jsp";

        StringRequest postRequest = new StringRequest(Request.Method.POST, postURL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                Log.e("ResponseFinal=", response);
                // Hides the feed's progress bar before the response is handled.
                mProgressBar.setVisibility(View.INVISIBLE);
                // A non-null body goes to processResponse; a null one is treated like an
                // unparseable reply, closing the form and reloading the feed.
                if (response != null) {
                    Log.d("UIU-506-CC", response);
                    jsonResponse = response;
                    processResponse();
                } else {
                    hideCreatePostLayout();
                    refreshList();
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

                // Cancelled last, after either branch has run, because showPostingDialog made the
                // dialog non-cancelable.
                postingDialog.cancel();
            }
        },
                new Response.ErrorListener()
                {
                    // On network or server error the form stays open with its contents, and the
                    // guard and button are reset so the user can submit again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        utils.showSnackBar(activity, activity, "Server Error, Please try again later", enums.MessageType.Negative);
                        Log.e("ResponseError=", error+"");
                        postingDialog.cancel();
                        creatingPost = false;
                        btPostContent.setEnabled(true);
                    }
                }
        ) {
            // Volley calls this when it encodes the body, so the values are those of the fields at
            // that moment, not when the request was queued.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<>();
                params.put("key", PublicVariableLink.privateKey);
                params.put("memberId", preferenceManager.getMemberId());
                params.put("password", preferenceManager.getPassword());
                params.put("contentType", postType);
                params.put("contentCategory", "");
                params.put("contentTitle", "");
                params.put("contentShortDesc", "");
                // escapeJava turns control characters and quotes into backslash escapes; a line
                // break in the text is sent as a backslash followed by n.
                params.put("contentDesc", StringEscapeUtils.escapeJava(postContent));
                // Example: type VI sends the video URL; types PC and TX send the first URL found
                // in the text, or an empty string.
                params.put("contentPostLink", postType.equals("VI") ? videoLink : postContentLink);
                // Empty for text and video posts.
                params.put("imageString", encodedImage);
                Log.d("UIU-234","UT-encodedImage: "+ encodedImage);
                Log.d("UIU-234","UT-encodedString: "+ StringEscapeUtils.escapeJava(postContent));
                return params;
            }

        };

// add it to the RequestQueue
        SingletonVolley.getInstance(activity).addToRequestQueue(postRequest);
        Log.d("UIU-2547", "!!!!POST POST POST!!!!!");
    }

    /**
     * Reads ResponseText and ResponseCode from the JSON reply; code "1" means success, which
     * closes the form, reloads page 1 and shows a confirmation.
     */
    private void processResponse() {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String responseText = jsonObject.getString("ResponseText").trim();
            String responseCode = jsonObject.getString("ResponseCode").trim();
            // The value is discarded, but getString throws when the key is absent, so a reply
            // without ResponseData goes to the catch block.
            jsonObject.getString("ResponseData").trim();

            // On success creatingPost stays true and the button stays disabled; cleanPostLayout
            // resets both when the form is next opened.
            if(responseCode.equals("1")){
                hideCreatePostLayout();
                refreshList();
                utils.showSnackBar(activity, activity, "Your Post has been submitted successfully", enums.MessageType.Positive);
            } else {
                utils.showSnackBar(activity, activity, responseText, enums.MessageType.Negative);
                creatingPost = false;
                btPostContent.setEnabled(true);
            }
        } catch (Exception e) {
            // Unparseable replies are handled like success for the screen, closing the form and
            // reloading, but no snackbar is shown.
            e.printStackTrace();
            hideCreatePostLayout();
            refreshList();
        }
    }

    /**
     * Non-cancelable, so back presses or outside taps cannot close it; only the request listeners
     * close it.
     */
    private void showPostingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_post_on_progress, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        postingDialog = builder.create();
        postingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postingDialog.show();
    }

    /**
     * Stores the trimmed text as the post body and its first URL as the post link; autolink
     * returns begin and end indexes into the same trimmed string, so substring gets the exact URL.
     */
    private void extractContentAndLink() {
        postContent = etPostContent.getText().toString().trim();
        postContentLink = "";
        try {
            final LinkExtractor linkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL)) // limit to URLs
                    .build();
            Iterator<LinkSpan> links = linkExtractor.extractLinks(postContent).iterator();
            // next() throws when the text has no URL. The catch then leaves postContentLink
            // empty, as set above. Only the first URL found is sent.
            LinkSpan span = links.next();
            LinkType linkType = span.getType();
            int spanStart = span.getBeginIndex();
            int spanEnd  = span.getEndIndex();

            String url = postContent.substring(spanStart,spanEnd);
            Log.d("url_span",url);
            postContentLink = url;
        } catch (Exception e) {
            Log.d("url_span",e.toString());
        }
    }

    /**
     * Chooses the type code with video first, then image, then plain text. The previews clear each
     * other, so only one of the first two is normally set.
     */
    private void extractPostType() {
        if(!videoLink.isEmpty()){
            postType = "VI";
        }else if(!encodedImage.isEmpty()){
            postType = "PC";
        }else {
            postType = "TX";
        }
    }
    /**
     * Resets the form, stamps the current time and hides the feed; the order matters because
     * cleanPostLayout clears the fields that a new post will fill.
     */
    public void showCreatePostLayout(){
        cleanPostLayout();
        setPostTime();
        swipeRefreshLayout.setVisibility(View.INVISIBLE);
        newPostLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps visibility; the form's contents and flags stay until cleanPostLayout runs.
     */
    public void hideCreatePostLayout(){
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        newPostLayout.setVisibility(View.GONE);
    }

    /**
     * Empties text and both attachments and re-enables submitting, returning all post state to its
     * starting values.
     */
    public void cleanPostLayout(){
        tvAddedPhoto.setVisibility(View.GONE);
        tvAddedVideo.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        tvAddPhotoTitle.setVisibility(View.VISIBLE);
        tvAddVIdeoTitle.setVisibility(View.VISIBLE);
        btPostContent.setEnabled(true);

        tvAddedPhoto.setText("");
        tvAddedVideo.setText("");
        etPostContent.setText("");
        videoLink="";filePath="";
        encodedImage = "";
        postContent = "";postContentLink="";
        creatingPost = false;
    }

    /**
     * Pattern: hour without padding, a dot, two-digit minutes, the AM/PM marker, then day,
     * abbreviated month and year, all in the device locale.
     */
    public void setPostTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h.mm a dd-MMM-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        tvPostTime.setText(currentDateandTime);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("UIU-FIGHT","onViewCreated got called");
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The feed is reloaded from page 1 on every resume, so items added while the screen was away
     * show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();

    }
    //Media Handling Methods

    public void pickMedia() {

        // Runtime permissions apply from API 23. READ_STORAGE_PERMISSION_REQUEST identifies this
        // request in the permission result callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Utils.checkIfAlreadyHavePermissions(getActivity(),new String[]{Utils.PERMISSION_READ_EXTERNAL})) {
                Utils.requestForSpecificPermission(getActivity(), new String[]{Utils.PERMISSION_READ_EXTERNAL}, MainActivity.READ_STORAGE_PERMISSION_REQUEST);
            } else {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }
    }

    /**
     * Builds the picker dialog and keeps its progress views in fields; proceedWithFilePath and
     * proceedWithBitmap use those fields, so this must have run first.
     */
    private void proceedAfterPermission() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pick_image, null);
        builder.setView(dialogView);
        // Non-cancelable, so only the cancel button or a finished or failed image closes it.
        builder.setCancelable(false);
        uploadText = dialogView.findViewById(R.id.upload);
        uploadProgress = dialogView.findViewById(R.id.customProgress);
        uploadText.setVisibility(View.INVISIBLE);
        uploadProgress.setVisibility(View.INVISIBLE);
        pickImageDialog = builder.create();
        pickImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openGalleryIntent();
            }
        });
        dialogView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openCameraIntent();
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageDialog.cancel();
            }
        });
        pickImageDialog.show();
    }
    /**
     * Expects filePath to be set before the call. It decodes the file, rotates it per its EXIF
     * orientation, scales it, stores it in photo, then encodes it.
     */
    public void proceedWithFilePath() {
        uploadText.setVisibility(View.VISIBLE);
        uploadProgress.setVisibility(View.VISIBLE);

        Bitmap thumb =  BitmapFactory.decodeFile(filePath);
        // A file that cannot be decoded as an image gives no bitmap
        if (thumb == null) {
            onImagePathError();
            return;
        }

        //Check orientation of the image
        ExifInterface exif = null;
        try {
            File pictureFile = new File(filePath);
            Log.e("Pictures",pictureFile.getAbsolutePath());
            exif = new ExifInterface(pictureFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the EXIF reader could not open the file, the image is treated as upright.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (exif != null)
            orientation  = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Log.e("Pictures",Integer.toString(orientation));
        // Only the three rotation values are handled; other orientations, such as mirrored ones,
        // fall through and leave the bitmap as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                thumb = utils.rotateBitmap(thumb,90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                thumb = utils.rotateBitmap(thumb,180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                thumb = utils.rotateBitmap(thumb,270);
                break;
        }
        // Scaling comes after rotation, so it works on the final width and height.
        thumb = utils.scaleBitmap(thumb);
        photo = thumb;


        Log.e("measure_size",Integer.toString(thumb.getHeight())+" height"+Integer.toString(thumb.getWidth())+" width");

        proceedWithBitmap();

    }
    /**
     * Turns photo into the Base64 string sent as imageString and shows the preview; photo must
     * already be set. The 25, 50 and 100 progress steps are all set within this one call.
     */
    public void proceedWithBitmap() {
        uploadText.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(25);
        uploadProgress.setVisibility(View.VISIBLE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 75 trades some detail for a shorter upload string.
        photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] imageByteArrar = baos.toByteArray();
        encodedImage = getEncodedImage(imageByteArrar);

        uploadProgress.setProgress(50);

        previewImage();

        uploadProgress.setProgress(100);
        pickImageDialog.cancel();
    }

    /**
     * Selecting an image replaces any video link, keeping at most one attachment.
     */
    private void previewImage() {
        ivPostPreview.setImageBitmap(photo);
        if(filePath!=null){
            tvAddedPhoto.setText(filePath);
        }
        tvAddedPhoto.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.VISIBLE);
        tvAddPhotoTitle.setVisibility(View.GONE);
        tvAddedVideo.setVisibility(View.GONE);
        tvAddVIdeoTitle.setVisibility(View.VISIBLE);
        // Clearing videoLink makes extractPostType choose the image type.
        videoLink="";
        tvAddedVideo.setText("");
    }

    /**
     * Closes the picker and tells the user to choose a file another way; any image chosen earlier
     * stays attached.
     */
    public void onImagePathError() {
        pickImageDialog.cancel();
        utils.showSnackBar(getActivity(), activity, "Select file from file explorer", enums.MessageType.Negative);

    }
    /**
     * Standard Base64 without line breaks: every 3 input bytes become 4 characters, so 3000 JPEG
     * bytes give 4000 characters.
     */
    public static String getEncodedImage(byte[] imageByteArrar) {
        return new String( Base64.encodeBase64(imageByteArrar) );
    }

    /**
     * Asks for a video URL and accepts it only after a light shape check; on success it stores the
     * link, shows it and closes the dialog. Otherwise it shows a warning and leaves the dialog
     * open.
     */
    private void insertVideoLink() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_video_link, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        EditText etVideoLink = dialogView.findViewById(R.id.text_to_post);
        TextView tvWarning = dialogView.findViewById(R.id.warning);
        final AlertDialog videoDialog = builder.create();
        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a link of only spaces is not empty and is checked as
                // a link.
                String videoLinkString = etVideoLink.getText().toString();
                if(videoLinkString.isEmpty()){
                    String warning = "Please Insert a video Link";
                    tvWarning.setText(warning);
                }else if(videoLinkString.contains("facebook")){
                    String[] videoLinkArray = videoLinkString.split("/");
                    if(videoLinkArray.length<4){
                        String warning = "Video LInk is not valid. i.e. https://www.facebook.com/GMANetwork/videos/546094759149777/";
                        tvWarning.setText(warning);
                    }else {
                        videoLink = videoLinkString;
                        previewVideo();
                        videoDialog.cancel();
                    }
                }else if(videoLinkString.contains("youtube")){
                    String[] videoLinkArray = videoLinkString.split("=");
                    if(videoLinkArray.length<2){
                        String warning = "Video LInk is not valid. i.e. https://www.youtube.com/watch?v=xaz1guZNjfM";
                        tvWarning.setText(warning);
                    }else {
                        videoLink = videoLinkString;
                        previewVideo();
                        videoDialog.cancel();
                    }
                }else {
                    String warning = "Only facebook or youtube video link is allowed";
                    tvWarning.setText(warning);
                }

            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoDialog.cancel();
            }
        });
        videoDialog.show();

    }

    /**
     * The mirror of previewImage: a video link drops any chosen image, so extractPostType picks
     * the video type.
     */
    private void previewVideo() {
        tvAddedVideo.setText(videoLink);
        filePath = "";
        encodedImage = "";
        tvAddedPhoto.setText("");
        tvAddedPhoto.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        tvAddPhotoTitle.setVisibility(View.VISIBLE);
        tvAddedVideo.setVisibility(View.VISIBLE);
        tvAddVIdeoTitle.setVisibility(View.GONE);
    }

    /**
     * The home button hides the soft keyboard and the search item asks for it; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            case R.id.menu_search:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the activity's search view to this menu's search item; it needs searchView from
     * onActivityCreated to be set already.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView.setMenuItem(menuItem);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each keystroke restarts the feed at page 1 filtered by the new text, and the
            // previous pending request is cancelled first.
            @Override
            public boolean onQueryTextChange(String newText) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Removes every loaded item but the index-0 placeholder before the new results are
                // added.
                objectList.subList(1, objectList.size()).clear();
                mAdapter.notifyDataSetChanged();
                String key = newText.trim();
                // Spaces are encoded by hand: "news today" becomes "news%20today". Other
                // characters are passed on as typed.
                key = key.replace(" ", "%20");

                Log.d("U-101", key);
                filterSearchString = key;
                currentPage = 1;
                filterLoadFinished = true;
                mPresenter.cancelCurrentVolleyRequest();
                mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.d("U-DEBUG-100","SEARCH SHOWN");
            }

            // Closing search drops the filter and reloads the unfiltered feed from page 1.
            @Override
            public void onSearchViewClosed() {
                Log.d("U-DEBUG","SEARCH CLOSED");
                objectList.subList(1, objectList.size()).clear();
                mAdapter.notifyDataSetChanged();
                currentPage = 1;
                filterSearchString = "";
                mPresenter.cancelCurrentVolleyRequest();
                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
            }
        });

    }

    DisplayImageOptions options;
    ImageLoaderConfiguration config;
    private View view;
    /**
     * Asks for the next page when the last list index is visible, more pages remain and no page
     * request is pending. Example: placeholder plus 10 items is 11 entries, so it fires when
     * position 10 is the last one visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once the last item becomes visible
        if (currentPage < totalPage && filterLoadFinished && view.getLastVisiblePosition()==objectList.size()-1) {

            // Cleared before the request so further scroll events ask for nothing more until
            // updateListView sets it back.
            filterLoadFinished = false;
            loadingView.setVisibility(View.VISIBLE);
            loaded = true;
            currentPage++;
            isSwipeRefresh = false;
            mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Shows the spinner, which updateListView stops once page 1 arrives.
     */
    @Override
    public void onRefresh() {
        Log.d("UIU-FIGHT","onRefresh got called");
        swipeRefreshLayout.setRefreshing(true);
        isSwipeRefresh = true;
        refreshList();
    }

    /**
     * Refreshes only the picture in the first visible row, and only when a stored picture URL
     * exists; with no rows attached it does nothing.
     */
    public void reloadFirstItem(){
        View v = mListView.getChildAt(0);
        if(v==null){
            return;
        }
        String memberProPic = preferenceManager.getMemberProPic();
        ImageView ivUserImage = v.findViewById(R.id.pro_pic);
        if(memberProPic.length() > 0){
            utils.displayImage(ivUserImage, memberProPic);
        }
        Log.d("reImage",memberProPic);

    }

    /**
     * Drops any search filter and restarts the feed at page 1. Called on resume, pull-to-refresh
     * and after a post.
     */
    private void refreshList() {
        filterSearchString = "";
        // A next-page request still pending is cancelled, so that its page is not appended to the
        // reloaded list. Only then has a request been made, which cancelCurrentVolleyRequest needs.
        if (!filterLoadFinished) {
            mPresenter.cancelCurrentVolleyRequest();
        }
        filterLoadFinished = true;
        // Keep the first item (the create-post header), drop the rest
        if (objectList.size() > 1) {
            objectList.subList(1, objectList.size()).clear();
        }
        mAdapter.notifyDataSetChanged();

        currentPage = 1;
        mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
    }
    /**
     * Presenter callback with one page of items; they are appended after what is already shown. A
     * null page adds nothing, but the loading indicators still stop.
     */
    @Override
    public void updateListView(ArrayList objects) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (objects != null) {
            objectList.addAll(objects);
            mAdapter.notifyDataSetChanged();

            mProgressBar.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Reopens paging, so the next scroll to the bottom may ask for another page.
        filterLoadFinished = true;

        mProgressBar.setVisibility(View.GONE);
    }





}
