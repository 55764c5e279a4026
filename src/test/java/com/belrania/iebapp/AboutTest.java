package com.belrania.iebapp;

import android.content.Intent;

import com.belrania.iebapp.util.IntentKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionOpensTheFourLinksAndACardOpensItsMembersProfile() {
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
            Intent link = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
        about.findViewById(R.id.supervider_1).performClick();
        Intent card = shadow.getNextStartedActivity();
        assertEquals(MemberDetail.class.getName(), card.getComponent().getClassName());
        assertEquals(16915, card.getIntExtra(IntentKey.MEMBER_ID.getKey(), 0));
    }
}
