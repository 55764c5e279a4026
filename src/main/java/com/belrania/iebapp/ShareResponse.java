package com.belrania.iebapp;

/**
 * Result type of the share-counter task in PostAdapter. It carries nothing.
 */
public class ShareResponse {
}
