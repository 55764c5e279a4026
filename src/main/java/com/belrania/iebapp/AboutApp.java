/*
 * Screen that shows a version label, five member cards and four link icons. Each card is a
 * container holding the same child ids (name, memberId, designation, pro_pic), so every field is
 * looked up inside its own container. Card text is fixed in code, pictures load through Picasso
 * from utils.getMemberPictureLink, and tapping a card calls utils.openMemberDetailPage with a
 * numeric id. Each icon hands a fixed address to goToUrl.
 */
package com.belrania.iebapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrania.Utility.utils;

public class AboutApp extends AppCompatActivity {

    /**
     * Sends a browsable VIEW intent for the address. startActivity throws
     * ActivityNotFoundException if no installed app can handle it.
     */
    private void goToUrl (String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private ImageView ivFacebook, ivTwitter, ivYoutube, ivWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);

        ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
        ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
        ivYoutube = (ImageView) findViewById(R.id.ivYoutube);
        ivWeb = (ImageView) findViewById(R.id.ivWeb);

        // Each icon opens one fixed web address; no query or user data is added.
        ivWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("http://www.institution.example");
            }
        });

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("https://facebook.com/ExampleInstitution");
            }
        });
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("https://twitter.com/exampleinstitution");
            }
        });
        ivYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("https://www.youtube.com/channel/CHANNEL_ID_PLACEHOLDER");
            }
        });

        // The five card containers. Because they reuse the same child ids, lookups must start from
        // each container; an activity-level findViewById for R.id.name would return only the first
        // match.
        View abLayoutFirst = findViewById(R.id.ab_1);
        View abLayoutSecond = findViewById(R.id.ab_2);

        View supervisorLayoutFirst = findViewById(R.id.supervider_1);
        View supervisorLayoutSecond= findViewById(R.id.supervider_2);

        View supervisorLayoutThird= findViewById(R.id.director_1);



        TextView abNameFirst = (TextView)abLayoutFirst.findViewById(R.id.name);
        TextView abIdFirst = (TextView)abLayoutFirst.findViewById(R.id.memberId);
        TextView abDesignationFirst = (TextView)abLayoutFirst.findViewById(R.id.designation);
        ImageView abPictureFirst = (ImageView)abLayoutFirst.findViewById(R.id.pro_pic);

        TextView abNameSecond = (TextView)abLayoutSecond.findViewById(R.id.name);
        TextView abIdSecond = (TextView)abLayoutSecond.findViewById(R.id.memberId);
        TextView abDesignationSecond = (TextView)abLayoutSecond.findViewById(R.id.designation);
        ImageView abPictureSecond = (ImageView)abLayoutSecond.findViewById(R.id.pro_pic);

        TextView supervisorNameFirst = (TextView)supervisorLayoutFirst.findViewById(R.id.name);
        TextView supervisorIdFirst = (TextView)supervisorLayoutFirst.findViewById(R.id.memberId);
        TextView supervisorDesignationFirst = (TextView)supervisorLayoutFirst.findViewById(R.id.designation);
        ImageView supervisorPictureFirst = (ImageView)supervisorLayoutFirst.findViewById(R.id.pro_pic);

        TextView supervisorNameSecond = (TextView)supervisorLayoutSecond.findViewById(R.id.name);
        TextView supervisorIdSecond = (TextView)supervisorLayoutSecond.findViewById(R.id.memberId);
        TextView supervisorDesignationSecond = (TextView)supervisorLayoutSecond.findViewById(R.id.designation);
        ImageView supervisorPictureSecond = (ImageView)supervisorLayoutSecond.findViewById(R.id.pro_pic);

        TextView supervisorNameThird = (TextView)supervisorLayoutThird.findViewById(R.id.name);
        TextView supervisorIdThird = (TextView)supervisorLayoutThird.findViewById(R.id.memberId);
        TextView supervisorDesignationThird =(TextView)supervisorLayoutThird.findViewById(R.id.designation);
        ImageView supervisorPictureThird = (ImageView)supervisorLayoutThird.findViewById(R.id.pro_pic);



        // The version label is a constant in code and is not read from the installed package.
        tvVersion.setText("Version " + "1.0.03");


        supervisorNameFirst.setText("Prof. Dr. Arlen Quist, PEng");
        supervisorNameSecond.setText("Engr. Tobin Hale");
        supervisorNameThird.setText("Engr. Corwin Dask");
        abNameFirst.setText("Engr. Lyle Fenwick");
        abNameSecond.setText("Engr. Marlo Trent");

        supervisorIdFirst.setText("F-09339");
        // Two of the ID strings carry a trailing newline, which adds a blank line under them in
        // their cards.
        supervisorIdSecond.setText("M-29656"+"\n");
        supervisorIdThird.setText("M-38661");
        abIdFirst.setText("F-06100"+"\n");
        abIdSecond.setText("F-04000");

        supervisorDesignationFirst.setText("Vice Chancellor, Canadian University of Bangladesh and Chairman, Computer Engineering Division, IEB");
        supervisorDesignationSecond.setText("Secretary, Computer Engineering Division, IEB");
        supervisorDesignationThird.setText("Member, Computer Engineering Division, IEB");
        abDesignationFirst.setText("President, The Institution of Engineers, Bangladesh");
        abDesignationSecond.setText("Honorary General Secretary, The Institution of Engineers, Bangladesh");


        // Each picture link is built from the same ID string shown on the card, so a changed ID
        // must be changed in both places.
        Picasso.with(this).load(utils.getMemberPictureLink("F-09339")).into(supervisorPictureFirst);

        Picasso.with(this).load(utils.getMemberPictureLink("M-29656")).into(supervisorPictureSecond);

        Picasso.with(this).load(utils.getMemberPictureLink("M-38661")).into(supervisorPictureThird);

        Picasso.with(this).load(utils.getMemberPictureLink("F-06100")).into(abPictureFirst);

        Picasso.with(this).load(utils.getMemberPictureLink("F-04000")).into(abPictureSecond);


        // The listener covers the whole card container, so a tap on any of its children opens the
        // page.
        supervisorLayoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // AboutApp.this is needed here because a bare this inside the anonymous listener
                // refers to the listener.
                utils.openMemberDetailPage(AboutApp.this,16915);

            }
        });

        supervisorLayoutSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                utils.openMemberDetailPage(AboutApp.this,38557);

            }
        });

        supervisorLayoutThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openMemberDetailPage(AboutApp.this,49325);
            }
        });

        abLayoutFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openMemberDetailPage(AboutApp.this,13685);
            }
        });

        abLayoutSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openMemberDetailPage(AboutApp.this,11609);
            }
        });


    }
}
