/*
 * Stand-in for Firebase Authentication's sign-in result (not served by a registry): the type only.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
