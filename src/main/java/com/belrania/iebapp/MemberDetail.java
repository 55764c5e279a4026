package com.belrania.iebapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrania.iebapp.presenter.MemberDetailPresenter;
import com.belrania.iebapp.util.IntentKey;

/**
 * Profile of one member, loaded by MemberDetailPresenter for the numeric id in the intent.
 */
public class MemberDetail extends AppCompatActivity implements MemberDetailPresenter.View {

    ImageView ivPicture;
    TextView tvName, tvMemberId, tvCentre, tvMemberType, tvEmail, tvMobile, tvAddress, tvBloodGroup,
            tvDateOfBirth, tvGender, tvProfessions, tvEducations;
    MemberDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivPicture = (ImageView) findViewById(R.id.member_picture);
        tvName = (TextView) findViewById(R.id.member_name);
        tvMemberId = (TextView) findViewById(R.id.member_id);
        tvCentre = (TextView) findViewById(R.id.member_centre);
        tvMemberType = (TextView) findViewById(R.id.member_type);
        tvEmail = (TextView) findViewById(R.id.member_email);
        tvMobile = (TextView) findViewById(R.id.member_mobile);
        tvAddress = (TextView) findViewById(R.id.member_address);
        tvBloodGroup = (TextView) findViewById(R.id.member_blood_group);
        tvDateOfBirth = (TextView) findViewById(R.id.member_date_of_birth);
        tvGender = (TextView) findViewById(R.id.member_gender);
        tvProfessions = (TextView) findViewById(R.id.member_professions);
        tvEducations = (TextView) findViewById(R.id.member_educations);

        int memberId = getIntent().getIntExtra(IntentKey.MEMBER_ID.getKey(), 0);
        presenter = new MemberDetailPresenter(this, memberId);
        presenter.updateDetailsView();
    }

    @Override
    public void updateDetails(com.belrania.iebapp.model.MemberDetail detail) {
        if (detail == null) {
            tvName.setText("Could not load the member's details");
            return;
        }
        tvName.setText(detail.getName());
        tvMemberId.setText("Member ID: " + detail.getMemberId());
        tvCentre.setText(detail.getCenterName() + ", " + detail.getDivisionFullName());
        tvMemberType.setText(detail.getMemberTypeName());
        if (!TextUtils.isEmpty(detail.getPicture())) {
            Picasso.with(this).load(detail.getPicture()).into(ivPicture);
        }
        tvEmail.setText("Email: " + detail.getEmail());
        // The member chooses in the settings whether the mobile number is shown
        if ("1".equals(detail.getPhone1View())) {
            tvMobile.setText("Mobile: " + detail.getMobile());
            tvMobile.setVisibility(View.VISIBLE);
        } else {
            tvMobile.setVisibility(View.GONE);
        }
        tvAddress.setText("Address: " + detail.getAddress());
        tvBloodGroup.setText("Blood Group: " + detail.getBloodGroup());
        tvDateOfBirth.setText("Date of Birth: " + detail.getDateOfBirth());
        tvGender.setText("Gender: " + detail.getGender());

        StringBuilder professions = new StringBuilder("Profession");
        for (com.belrania.iebapp.model.MemberDetail.Profession profession : detail.getProfessionList()) {
            professions.append("\n").append(profession.getDesignationName()).append(", ")
                    .append(profession.getOrganizationName()).append(" (").append(profession.getFrom_To_Date()).append(")");
        }
        tvProfessions.setText(professions);

        StringBuilder educations = new StringBuilder("Education");
        for (com.belrania.iebapp.model.MemberDetail.Education education : detail.getEducationsList()) {
            educations.append("\n").append(education.getDegreeName()).append(", ")
                    .append(education.getBoardUniversityName()).append(", ").append(education.getYearOfPassing())
                    .append(" (").append(education.getResultTypeName()).append(")");
        }
        tvEducations.setText(educations);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
