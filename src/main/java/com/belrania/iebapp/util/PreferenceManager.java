/*
 * Reads and writes the signed-in member's details in one private SharedPreferences file named by
 * PublicVariableLink.sharedStorage. Every getter and setter uses a RequestParamKey string as the
 * entry name. Getters fall back to an empty string or false when an entry is missing. Setters use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package com.belrania.iebapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrania.model.PublicVariableLink;

public class PreferenceManager {

    SharedPreferences preferences;
    Context context;

    /**
     * Four of these strings equal RequestParamKey ones: USER_PASSWORD, USER_MEMBER_ID, USER_NAME
     * and USER_EMAIL match PASSWORD, MEMBER_ID, MEMBER_NAME and MEMBER_EMAIL, so in this file they
     * would address the same entries.
     */
    public enum PreferenceKey {

        LOGGED_IN_USER_JSON("userInfo"),
        USER_LOGGED_IN_BOOLEAN("loggedInEzCom"),
        USER_PASSWORD("password"),
        USER_NAME("userName"),
        USER_MEMBER_ID("memberId"),
        USER_EMAIL("memberEmail");

        private String key;

        PreferenceKey(String s) {
            key = s;
        }

        public String getKey() {
            return key;
        }
    }

    public PreferenceManager(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
    }

    public String getMemberId() {
        return preferences.getString(RequestParamKey.MEMBER_ID.getKey(), "");
    }

    /**
     * Reads the "memId" entry, which is separate from the "memberId" entry read by getMemberId; no
     * setter in this class writes the entries read by getId or getPassword.
     */
    public String getId() {
        return preferences.getString(RequestParamKey.USER_ID.getKey(), "");
    }

    public String getPassword() {
        return preferences.getString(RequestParamKey.PASSWORD.getKey(), "");
    }

    public String getMemberTypeId() {
        return preferences.getString(RequestParamKey.MEMBER_TYPE_ID.getKey(), "");
    }

    public String getMemberTypeName() {
        return preferences.getString(RequestParamKey.MEMBER_TYPE_NAME.getKey(), "");
    }

    public String getMemberName() {
        return preferences.getString(RequestParamKey.MEMBER_NAME.getKey(), "");
    }

    public String getMemberEmail() {
        return preferences.getString(RequestParamKey.MEMBER_EMAIL.getKey(), "");
    }

    public String getMemberProPic() {
        return preferences.getString(RequestParamKey.MEMBER_PROFILE_PICTURE.getKey(), "");
    }

    public Boolean getLifeMemberMenu() {
        return preferences.getBoolean(RequestParamKey.LIFE_MEMBER_MENU.getKey(), false);
    }

    /**
     * Returns a constant from PublicVariableLink, not a stored preference.
     */
    public String getKey() {
        return PublicVariableLink.privateKey;
    }

    public void setMemberName(String name) {
        preferences.edit().putString(RequestParamKey.MEMBER_NAME.getKey(), name).apply();
    }

    public void setMemberProPic(String memberProPic) {
        preferences.edit().putString(RequestParamKey.MEMBER_PROFILE_PICTURE.getKey(), memberProPic).apply();
    }

    public void setMemberEmail(String email) {
        preferences.edit().putString(RequestParamKey.MEMBER_EMAIL.getKey(), email).apply();
    }

    public void setMemberId(String memberId) {
        preferences.edit().putString(RequestParamKey.MEMBER_ID.getKey(), memberId).apply();
    }

    public void setLifeMemberMenu(Boolean isLifeMember) {
        preferences.edit().putBoolean(RequestParamKey.LIFE_MEMBER_MENU.getKey(), isLifeMember).apply();
    }
}
