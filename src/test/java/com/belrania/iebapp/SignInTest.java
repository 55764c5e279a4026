package com.belrania.iebapp;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SignInTest extends AppTestBase {

    @Test
    public void goodCredentialsReachTheMainScreenAndStoreTheMember() {
        MainActivity main = signIn("F-09339", "pass1234");
        assertNotNull(main);
        assertEquals("1", pref("loggedInEzCom"));
        assertEquals("F-09339", pref("memberId"));
        await(() -> server.deviceTokenOf("F-09339") != null);
    }
}
