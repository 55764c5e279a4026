/*
 * Drives the signed-in news feed end to end through its list view: paging, refresh, search, the
 * offline cache, sharing, copying links, and the create-post form with text, photo and video. Each
 * test signs in and waits with feed() for the first page. It then acts on rows through shown(),
 * which scrolls a row into view and returns its attached child, or through adapter views built
 * fresh for rows that may be off screen. Row 0 is the create-post row, so a first page of ten
 * posts gives a count of 11 and posts start at position 1. Results are read back from row text,
 * snackbars, toasts and started intents.
 */
package com.belrania.iebapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.iebapp.model.News;
import com.belrania.post.shareActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsFeedTest extends AppTestBase {

    @Test
    public void feedShowsTextPhotoAndVideoPostsPagesToTheLastPageAndRefreshes() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        View text = shown(list, 1);
        assertEquals(asList("Road safety week", "10.15 AM 20-Jun-2024"), texts(text, R.id.post_title, R.id.contentDate));
        // The link preview is filled in after the row is bound, so its title is awaited rather
        // than read at once.
        await(() -> "Road Safety Week".equals(previewTitle(text)));
        // Rows 2 and 3 use the photo and video layouts: the picture view and the web view are
        // visible for those types.
        View photo = shown(list, 2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.post_pic).getVisibility());
        assertEquals("5.40 PM 18-Jun-2024", text(photo, R.id.contentDate));
        View video = shown(list, 3);
        assertEquals(View.VISIBLE, video.findViewById(R.id.webview).getVisibility());
        assertEquals("12.00 PM 15-Jun-2024", text(video, R.id.contentDate));

        // Scrolling to the last row loads the next page: 1 form row plus 13 posts gives 14.
        scrollToEnd(main, list);
        await(() -> list.getCount() == 14);
        assertEquals("Welcome", text(shown(list, 13), R.id.post_title));
        // A second scroll at the end loads nothing more, and the loading footer stays hidden.
        scrollToEnd(main, list);
        assertEquals(View.GONE, main.newsFragment.getView().findViewById(R.id.loadItemsLayout_listView).getVisibility());
        // Refreshing drops the extra page and shows only the first page again, 11 rows.
        main.newsFragment.onRefresh();
        await(() -> list.getCount() == 11);
        assertEquals("Road safety week", titles(list).get(0));
    }

    @Test
    public void searchShowsOnlyMatchingPostsAndClosingItShowsTheWholeFeed() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        View spinner = main.newsFragment.getView().findViewById(R.id.share_pbar);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView search = main.findViewById(R.id.search_view_mat);
        ((EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(0)).setText("convention");
        // The spinner hides once the filtered result arrives, and only the two posts matching the
        // query remain.
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(asList("Convention highlights", "Annual convention"), titles(list));
        // Back closes the search, and the whole first page of ten posts comes back.
        main.onBackPressed();
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(10, titles(list).size());
        assertEquals("Road safety week", titles(list).get(0));
    }

    @Test
    public void offlineTheFeedShowsTheCachedFirstPageOnly() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        // With the server stopped and no active network, the refresh can only be served from the
        // cached first page.
        server.stop();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.newsFragment.onRefresh();
        await(() -> list.getCount() == 11);
        assertEquals("Road safety week", titles(list).get(0));
        // No second page is cached, so scrolling to the end shows a toast, adds no rows and leaves
        // the footer hidden.
        scrollToEnd(main, list);
        assertEquals("Cant read from cache!", lastToast());
        assertEquals(11, list.getCount());
        assertEquals(View.GONE, main.newsFragment.getView().findViewById(R.id.loadItemsLayout_listView).getVisibility());
    }

    @Test
    public void videoLinksAreWrittenIntoThePlayerPageAsText() {
        ListView list = feed(signIn("F-09339", "pass1234"));
        // Row 3 holds the video post, and its watch link is written into the player page as an
        // embed address for the same video id.
        assertTrue(playerPage(list).contains("src=\"https://www.youtube.com/embed/Xy12AbCdEf0\""));
        ((News) list.getItemAtPosition(3)).setContentVideoLinkOpt("https://www.facebook.com/watch/?v=546094759149777&ref=sharing");
        assertTrue(playerPage(list).contains("%2Fwatch%2F?v=546094759149777&amp;ref=sharing\""));
    }

    @Test
    public void postDatesUseATwelveHourClockAtMidnight() {
        ListView list = feed(signIn("F-09339", "pass1234"));
        ((News) list.getItemAtPosition(1)).setContentDateTime("2024-12-31 00:05:00");
        // Hour 00 prints as 12 with AM, so a time of 00:05 reads 12.05 AM; a fresh adapter view
        // rebinds the row from the changed post.
        assertEquals("12.05 AM 31-Dec-2024", text(list.getAdapter().getView(1, null, list), R.id.contentDate));
    }

    @Test
    public void shareOpensTheShareDialogAndIsCountedAndCopyLinkCopiesTheVideoLink() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        // Sharing reports success and starts the Facebook share activity; the row's count comes
        // from the server, so it is checked after a refresh.
        assertEquals("Post shared successfully", snackbarOf(main, () -> shown(list, 1).findViewById(R.id.btn_share).performClick()));
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.newsFragment.onRefresh();
        await(() -> list.getCount() == 11);
        assertEquals("15 Shares", text(shown(list, 1), R.id.tv_share_count));

        // Copy link on the video row copies the post's watch link, not the embed address written
        // into its player page.
        shown(list, 3).findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.youtube.com/watch?v=Xy12AbCdEf0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard.", lastToast());
    }

    @Test
    public void aSecondTapOnShareSaysAlreadySharedWithoutSharingAgain() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        // Repeated for the video, photo and text rows, in that order.
        for (int position : new int[]{3, 2, 1}) {
            assertEquals("Post shared successfully", snackbarOf(main, () -> shown(list, position).findViewById(R.id.btn_share).performClick()));
            // Takes the share activity started by the first tap off the queue, so the null check
            // below sees only what the second tap started.
            shadowOf(main).getNextStartedActivity();
            // The row bound again from its post, as when it scrolls back into view
            assertEquals("Already shared by you!!", snackbarOf(main,
                    () -> list.getAdapter().getView(position, shown(list, position), list).findViewById(R.id.btn_share).performClick()));
            assertNull("shared again: row " + position, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void aPasswordWithAHashStillCountsSharesFromTheFeedAndFromANotification() {
        // Signs in as the member with a temporary password and sets a new one containing '#', then
        // carries on to the main screen.
        UpdatePasswordPage page = PasswordTest.forcedSignIn();
        PasswordTest.changePassword(page, "fresh#5678", "fresh#5678");
        await(page::isFinishing);
        MainActivity main = follow(page, MainActivity.class);
        ListView list = feed(main);
        assertEquals("Post shared successfully", snackbarOf(main, () -> shown(list, 1).findViewById(R.id.btn_share).performClick()));
        // Starts the share screen directly with the id of the post in row 2 and waits for its
        // result text to appear.
        shareActivity share = start(shareActivity.class, new Intent(app(), shareActivity.class).putExtra("id", ((News) list.getItemAtPosition(2)).getContentId()));
        await(() -> !"".equals(text(share.getWindow().getDecorView(), R.id.share_result)));
        assertEquals("Post shared successfully", text(share.getWindow().getDecorView(), R.id.share_result));
    }

    @Test
    public void aShareDialogCancelledAfterAPictureShareSaysShareCanceled() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        // A picture share runs first, then a text share; the dialog answered below is taken from
        // the queue of activities started for a result.
        snackbarOf(main, () -> shown(list, 2).findViewById(R.id.btn_share).performClick());
        snackbarOf(main, () -> shown(list, 1).findViewById(R.id.btn_share).performClick());
        Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
        // Returns a cancel result built by the SDK's protocol helper around a cancel exception,
        // which must be reported as a cancelled share.
        shadowOf(main).receiveResult(dialog, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));
        assertEquals("Share canceled", lastToast());
    }

    @Test
    public void nonAsciiTextWithALinkIsPostedOnceAndShownFirstWithItsPreview() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        View form = openForm(list);
        // The link points at the member portal given by a system property, and that page's title
        // is what the preview shows.
        String link = System.getProperty("memberPortal.url") + "pages/annual-convention";
        // Non-ASCII text with embedded double quotes checks that the post comes back unchanged.
        String post = "সম্মেলনের \"ছবি\" দেখুন " + link;
        ((EditText) form.findViewById(R.id.text_to_post)).setText(post);
        // The button is pressed here and again inside submit(), yet the checks below expect just
        // one new post ahead of the former first post.
        form.findViewById(R.id.signIn).performClick();
        submit(main, form);
        // The new post is at row 1 with its link kept as the post link, and the former first post
        // is now second.
        assertEquals(link, ((News) list.getItemAtPosition(1)).getContentPostLink());
        assertEquals("Road safety week", titles(list).get(1));
        View row = shown(list, 1);
        // The description is shown with a space appended after the text.
        assertEquals(asList(post + " ", "Prof. Dr. Arlen Quist, PEng"), texts(row, R.id.post_desc, R.id.contentCreator));
        await(() -> "Annual Convention".equals(previewTitle(row)));
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraBecomesAPicturePost() throws Exception {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        // A real 40 by 30 JPEG in app storage serves as the gallery pick.
        File jpeg = new File(main.getFilesDir(), "bridge.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        View form = openForm(list);
        form.findViewById(R.id.click_image).performClick();
        // The first press asks for storage permission with request code 202; the test grants it
        // and replies with the same code.
        assertEquals(202, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(202, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // As on a device, a file that holds no picture decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(main.getFilesDir(), "broken.jpg");
        assertTrue(broken.createNewFile());
        // An empty file yields no bitmap, so picking it is refused with a snackbar and nothing is
        // attached.
        assertEquals("Select file from file explorer", snackbarOf(main,
                () -> pickPhoto(main, R.id.gallery, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(broken)))));
        // The chooser dialog has to be opened again before the next pick.
        form.findViewById(R.id.click_image).performClick();
        pickPhoto(main, R.id.gallery, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(jpeg.getPath(), text(form, R.id.added_photo));
        submit(main, form);
        News posted = (News) list.getItemAtPosition(1);
        assertEquals("PC", posted.getContentType());
        // Reads the stored picture back from its link, high byte first, so 0xFF << 8 | 0xD8 gives
        // 0xFFD8, the JPEG start marker.
        try (InputStream stored = new URL(posted.getContentPictureLinkOpt()).openStream()) {
            assertEquals(0xFFD8, stored.read() << 8 | stored.read());
        }

        openForm(list).findViewById(R.id.click_image).performClick();
        // The camera returns its picture as a bitmap in the data extra rather than as a file.
        pickPhoto(main, R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        submit(main, form);
        // The camera post is now at row 1 and the gallery post has moved to row 2; both are
        // picture posts.
        assertEquals(asList("PC", "PC"), asList(((News) list.getItemAtPosition(1)).getContentType(), ((News) list.getItemAtPosition(2)).getContentType()));
        assertEquals(View.VISIBLE, shown(list, 1).findViewById(R.id.post_pic).getVisibility());
    }

    @Test
    public void videoDialogTakesOnlyValidFacebookOrYoutubeLinksAndTheVideoIsPosted() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        View form = openForm(list);
        form.findViewById(R.id.click_video).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each bad link keeps the dialog open with a warning: an empty link, a host other than the
        // two allowed, a bare domain, and a watch link with no id.
        assertEquals("Please Insert a video Link", videoWarning(dialog, ""));
        assertEquals("Only facebook or youtube video link is allowed", videoWarning(dialog, "https://vimeo.com/12345"));
        assertEquals("Video LInk is not valid. i.e. https://www.facebook.com/GMANetwork/videos/546094759149777/",
                videoWarning(dialog, "https://facebook.com"));
        assertEquals("Video LInk is not valid. i.e. https://www.youtube.com/watch?v=xaz1guZNjfM",
                videoWarning(dialog, "https://www.youtube.com/watch?v="));
        // A host plus a videos path is accepted here: it closes the dialog and is shown on the
        // form.
        String video = "https://facebook.com/videos";
        videoWarning(dialog, video);
        assertFalse(dialog.isShowing());
        assertEquals(video, text(form, R.id.added_video));
        ((EditText) form.findViewById(R.id.text_to_post)).setText("Talk on bridge design");
        submit(main, form);
        News posted = (News) list.getItemAtPosition(1);
        // The post is saved with type VI and the exact link entered.
        assertEquals(asList("VI", video), asList(posted.getContentType(), posted.getContentVideoLinkOpt()));
    }

    @Test
    public void anEmptyPostIsRefusedAndAFailedPostCanBeSentAgain() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = feed(main);
        View form = openForm(list);
        // Posting with no text is refused with a snackbar.
        assertEquals("Please Write a Post", snackbarOf(main, () -> form.findViewById(R.id.signIn).performClick()));
        ((EditText) form.findViewById(R.id.text_to_post)).setText("Seminar moved to Monday");
        // With the server down the post fails, and the button is enabled again so the same text
        // can be sent once the server is back.
        server.stop();
        assertEquals("Server Error, Please try again later", snackbarOf(main, () -> form.findViewById(R.id.signIn).performClick()));
        assertTrue(form.findViewById(R.id.signIn).isEnabled());
        server.start();
        submit(main, form);
        // The description again ends with an appended space.
        assertEquals("Seminar moved to Monday ", text(shown(list, 1), R.id.post_desc));
    }

    /**
     * Finds the post list in the news fragment and waits for the first page: the form row plus ten
     * posts.
     */
    private static ListView feed(MainActivity main) {
        ListView list = main.newsFragment.getView().findViewById(R.id.listview_post);
        await(() -> list.getCount() == 11);
        return list;
    }

    /**
     * Selects the position, waits until it is on screen, then maps it to the attached child; with
     * first visible position 2, position 3 is child 1. Returning the attached view lets clicks
     * reach the real row.
     */
    private static View shown(ListView list, int position) {
        list.setSelection(position);
        await(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Brings the last row on screen, then reports the idle scroll state to the fragment, which
     * decides from it whether to load the next page.
     */
    private static void scrollToEnd(MainActivity main, ListView list) {
        shown(list, list.getCount() - 1);
        main.newsFragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Titles of the post rows; the create-post row has none. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row fresh with no view to reuse, so rows off screen are counted too.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.post_title) != null) titles.add(text(row, R.id.post_title));
        }
        return titles;
    }

    private static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(row, id));
        return texts;
    }

    /**
     * The player page is the last data loaded into the video row's web view, read through its
     * Robolectric shadow.
     */
    private static String playerPage(ListView list) {
        return shadowOf((WebView) list.getAdapter().getView(3, null, list).findViewById(R.id.webview)).getLastLoadData().data;
    }

    /**
     * The second child of the preview layout holds the link title.
     */
    private static String previewTitle(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.preview)).getChildAt(1)).getText().toString();
    }

    /**
     * Clicking row 0's layout reveals the create-post form, which is looked up from the root view
     * rather than from the row.
     */
    private static View openForm(ListView list) {
        shown(list, 0).findViewById(R.id.layout).performClick();
        View form = list.getRootView().findViewById(R.id.post_content);
        assertEquals(View.VISIBLE, form.getVisibility());
        return form;
    }

    /**
     * Expects the success snackbar and the form hidden, then waits for the feed to reload its
     * first page.
     */
    private static void submit(MainActivity main, View form) {
        assertEquals("Your Post has been submitted successfully", snackbarOf(main, () -> form.findViewById(R.id.signIn).performClick()));
        assertEquals(View.GONE, form.getVisibility());
        feed(main);
    }

    /**
     * Picks gallery or camera in the latest dialog, checks the action of the intent started for a
     * result, and answers it with RESULT_OK and the given data.
     */
    private static void pickPhoto(MainActivity main, int source, String action, Intent result) {
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /**
     * The video dialog's field and button use the text_to_post and camera ids; returns whatever
     * warning text the dialog shows after the press.
     */
    private static String videoWarning(Dialog dialog, String link) {
        ((EditText) dialog.findViewById(R.id.text_to_post)).setText(link);
        dialog.findViewById(R.id.camera).performClick();
        return ((TextView) dialog.findViewById(R.id.warning)).getText().toString();
    }
}
