package com.belrania.iebapp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Stores one JSON string per cache kind and key as a serialized Java object in a file. I/O errors
 * are printed, never thrown.
 */
public class CacheManager {


    private Cache cache;
    private Context context;

    /***
     * @param cache   name of the cache file
     * @param context context of the called activity
     */

    public CacheManager(Cache cache, Context context) {
        this.cache = cache;
        this.context = context;
    }

    public enum Cache {
        NEWS_LIST_CACHE("newsCache"),
        MEMBER_LIST_CACHE("membersCache"),
        NOTICE_LIST_CACHE("noticesCache"),
        PAYMENT_LIST_CACHE("paymentsCache"),
        /**
         * Uses the same file name as PAYMENT_LIST_CACHE, so for the same key the two kinds read
         * and write the same file.
         */
        PAYMENT_YEAR_CACHE("paymentsCache"),
        BLOOD_ALL_LIST_CACHE("bloodAllListCache"),
        MEMBER_DETAILS_CACHE("memberDetailsCache"),
        APPROVAL_LIST_CACHE("approvalListCache"),
        BLOOD_MY_ALL_LIST_CACHE("bloodMyAllListCache"),
        BLOOD_MY_REQUEST_LIST_CACHE("bloodMyRequestListCache"),
        BLOOD_MY_DONATION_LIST_CACHE("bloodMyDonationListCache"),
        REQUESTED_MEMBER_DETAILS_CACHE("requestedMemberDetailsCache");

        private String cacheName;

        Cache(String s) {
            cacheName = s;
        }

        public String getCacheName() {
            return cacheName;
        }
    }


    /***
     * @param key  is the filter string for locate cache file
     * @param json is the json string to be stored in the cache
     * @return true for successful operation , false for unsuccessful one
     */

    public boolean writeToCache(String key, String json) {

        // Returns false when the file cannot be opened or written or closing it fails.
        ObjectOutput out = null;
        boolean written = false;
        try {
            // The file is in the cache directory, named by the cache name, the key and ".srl". For
            // example, NEWS_LIST_CACHE with key "3" gives a path ending in "/newsCache3.srl". An
            // existing file is overwritten.
            out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), cache.getCacheName() + key + ".srl")));
            out.writeObject(json);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                    return written;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    /***
     * @param key is the filter string for locate cache file
     * @return json string required by the called activity
     */
    public String readFromCache(String key) {
        // Returns null when the file is missing or cannot be read. The path must be built exactly
        // as in writeToCache, or no entry is found.
        String json = null;
        ObjectInputStream object = null;
        try {
            object = new ObjectInputStream(new FileInputStream(new File(context.getCacheDir(), cache.getCacheName() + key + ".srl")));
            json = (String) object.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (object != null) {
                    object.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return json;
    }

}
