/*
 * Stand-in for the YouTube Android Player API's initialisation result (never published to a
 * registry): the type only.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
