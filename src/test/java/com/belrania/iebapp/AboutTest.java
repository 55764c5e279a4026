/*
 * Robolectric test that signs in and opens the About screen from the menu. It checks the version
 * label, then checks that each of the four link icons fires an ACTION_VIEW intent with the address
 * at the same index. Finally it checks that each of five member cards opens MemberDetail showing
 * that card's name and member id.
 */
package com.belrania.iebapp;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionOpensTheFourLinksAndEachCardOpensItsMembersProfile() {
        MainActivity main = signIn("F-09339", "pass1234");
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutApp about = follow(main, AboutApp.class);
        assertEquals("Version 1.0.03", text(about.getWindow().getDecorView(), R.id.tvVersion));
        ShadowActivity shadow = shadowOf(about);
        int[] links = {R.id.ivWeb, R.id.ivFacebook, R.id.ivTwitter, R.id.ivYoutube};
        String[] urls = {"http://www.institution.example", "https://facebook.com/ExampleInstitution",
                "https://twitter.com/exampleinstitution", "https://www.youtube.com/channel/CHANNEL_ID_PLACEHOLDER"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each click is checked only
            // against its own entry.
            Intent link = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
        for (int id : new int[]{R.id.supervider_1, R.id.supervider_2, R.id.director_1, R.id.ab_1, R.id.ab_2}) {
            View card = about.findViewById(id);
            card.performClick();
            View profile = follow(about, MemberDetail.class).getWindow().getDecorView();
            // The profile fills in asynchronously, so the test waits for the name before it
            // compares the id.
            await(() -> text(card, R.id.name).equals(text(profile, R.id.member_name)));
            // The card's id text is trimmed and prefixed; for example, a card reading " 12345 "
            // must appear as "Member ID: 12345".
            assertEquals("Member ID: " + text(card, R.id.memberId).trim(), text(profile, R.id.member_id));
        }
    }
}
