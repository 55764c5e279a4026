/*
 * Robolectric tests for the member profile screen, opened from a news-post owner's name, from the
 * toolbar menu, or directly with a member ID extra. They check the shown fields, when the mobile
 * number is visible, offline reads of a cached profile, and the toast for each kind of failure.
 * shown waits until the name field holds the expected text and returns the window's root for
 * further lookups.
 */
package com.belrania.iebapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.iebapp.util.IntentKey;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MemberProfileTest extends AppTestBase {

    /**
     * The name field shows this text when a profile cannot be loaded.
     */
    private static final String FAILED = "Could not load the member's details";

    @Test
    public void postOwnerNameOpensTheOwnersProfileWithTheMobileHiddenAndTheAdminLabelNone() {
        MainActivity main = signIn("F-09339", "pass1234");
        // The feed waits for more than 10 posts so the owner's post is among the adapter's rows.
        ListView feed = (ListView) main.newsFragment.getView().findViewById(R.id.listview_post);
        await(() -> feed.getAdapter().getCount() > 10);
        TextView owner = ownerNameOf(feed, "Shirin Akter");
        owner.performClick();
        // Opened from someone else's post, the profile hides the mobile field.
        View profile = shown(follow(main, MemberDetail.class), "Shirin Akter");
        assertEquals("Member ID: F-04410", text(profile, R.id.member_id));
        assertEquals("Chattogram Centre, Civil Engineering", text(profile, R.id.member_centre));
        assertEquals(View.GONE, profile.findViewById(R.id.member_mobile).getVisibility());

        // Her row, reused for a post of the administration, opens no profile
        feed.getAdapter().getView(1, owner.getRootView(), feed);
        owner.performClick();
        assertEquals("ADMIN", owner.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void myProfileFromTheMenuShowsMyDetailsAndMobile() {
        MainActivity main = signIn("F-09339", "pass1234");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // For the signed-in member's own profile, the mobile field is visible and filled.
        View profile = shown(follow(main, MemberDetail.class), "Prof. Dr. Arlen Quist, PEng");
        assertEquals("Mobile: 01711000001", text(profile, R.id.member_mobile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.member_mobile).getVisibility());
        assertEquals("Address: House 12, Road 4, Dhanmondi, Dhaka 1205, Bangladesh", text(profile, R.id.member_address));
        // Professions and educations each start with a heading line, followed by one line per
        // entry.
        assertEquals("Profession\nChief Engineer, Delta Roads Ltd. (2008-)\nExecutive Engineer, City Works Department (1996-2007)",
                text(profile, R.id.member_professions));
        assertEquals("Education\nB.Sc. in Civil Engineering, Capital University of Engineering, 1995 (CGPA 3.60)"
                + "\nM.Sc. in Structural Engineering, Capital University of Engineering, 1999 (CGPA 3.80)",
                text(profile, R.id.member_educations));
    }

    @Test
    public void profileOpenedOnceOnlineIsShownOfflineFromTheCacheAndAnUncachedOneIsNot() {
        MainActivity main = signIn("F-09339", "pass1234");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        shown(follow(main, MemberDetail.class), "Prof. Dr. Arlen Quist, PEng");
        // A later failed reply leaves the cached profile as it was
        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().putString("password", "changed-elsewhere").commit();
        // The changed stored password makes this profile request fail.
        shown(profile(16915), FAILED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        View profile = shown(follow(main, MemberDetail.class), "Prof. Dr. Arlen Quist, PEng");
        assertEquals("Mobile: 01711000001", text(profile, R.id.member_mobile));
        // Member 2 was never opened online, so offline it fails and raises the cache-miss toast.
        shown(profile(2), FAILED);
        assertEquals("Cant read from cache!", lastToast());
    }

    @Test
    public void profileLeavesOutTheSeparatorOfAnEmptyAddressLineAndListsNoProfessions() {
        signIn("F-09339", "pass1234");
        // Member 13 has an empty address line, whose separator is left out, and no professions, so
        // only the heading remains.
        View profile = shown(profile(13), "Habib Mollah");
        assertEquals("Address: 6 Bridge Road, Bangladesh", text(profile, R.id.member_address));
        assertEquals("Profession", text(profile, R.id.member_professions));
    }

    @Test
    public void profileFailuresShowTheirMessages() {
        signIn("F-09339", "pass1234");
        // An unknown member ID yields the wrong-parameter toast.
        shown(profile(999), FAILED);
        await(() -> "Wrong parameter has been sent with the request !".equals(lastToast()));

        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        // A wrong stored password yields the JSON mismatch toast.
        shown(profile(16915), FAILED);
        await(() -> "Received JSON data doesn't match what this app expects !!".equals(lastToast()));

        server.stop();
        // With the server stopped, the request itself fails; only the toast is checked.
        profile(16915);
        await(() -> "Error while making the request".equals(lastToast()));
    }

    private static MemberDetail profile(int memberId) {
        // Starts MemberDetail directly with the member ID as an int extra under the MEMBER_ID key.
        return start(MemberDetail.class, new Intent(app(), MemberDetail.class).putExtra(IntentKey.MEMBER_ID.getKey(), memberId));
    }

    private static View shown(MemberDetail detail, String name) {
        View root = detail.getWindow().getDecorView();
        await(() -> name.equals(text(root, R.id.member_name)));
        return root;
    }

    private static TextView ownerNameOf(ListView feed, String owner) {
        ListAdapter adapter = feed.getAdapter();
        // Starts at position 1, skipping the feed's first row, and builds each row fresh. It fails
        // the test if no post has that owner.
        for (int i = 1; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, feed).findViewById(R.id.contentCreator);
            if (owner.equals(name.getText().toString())) return name;
        }
        throw new AssertionError("no post of " + owner);
    }
}
