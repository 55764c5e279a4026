package com.belrania.iebapp.util;

/**
 * Names of the Intent extras passed between screens.
 */
public enum IntentKey {

    MEMBER_ID("memberId");

    private String key;

    IntentKey(String s) {
        key = s;
    }

    public String getKey() {
        return key;
    }
}
