/*
 * Holds the app's endpoint URLs, storage name and payment settings as public mutable static
 * strings that other classes read directly. The static initializer runs once, when the class is
 * first used, before any field is read. It can point the API and portal URLs at another host
 * through a system property.
 */
package com.belrania.model;

public class PublicVariableLink {
    public static String UrlLink = "http://api.sample-host.example/api/";

    public static String urlLinkRecharge = "http://www.member-portal.example/IEBAPI/API/";

    public static String urlLinkTicket = "http://api.sample-host.example/api/";
    public static String iebRegistrationLink = "http://www.member-portal.example/";
    public static String baseURL = "http://www.member-portal.example/IEBAPI/API/";
    public static String storageURL = "http://www.member-portal.example/upload/";

    public static String privateKey= "PRIVATE_KEY_PLACEHOLDER";
    public static String sharedStorage= "eZcomStorage";

    public static String sslCommerzStoreId = "STORE_ID_PLACEHOLDER";
    public static String sslCommerzStorePassword = "STORE_PASSWORD_PLACEHOLDER";
    public static String sslCommerzSdk = "TESTBOX";

    // Runs and tests set -DmemberPortal.url=http://127.0.0.1:<port>/ to reach the stand-in server.
    static {
        String portal = System.getProperty("memberPortal.url");
        if (portal != null) {
            UrlLink = urlLinkTicket = UrlLink.replace("http://api.sample-host.example/", portal);
            urlLinkRecharge = urlLinkRecharge.replace("http://www.member-portal.example/", portal);
            baseURL = baseURL.replace("http://www.member-portal.example/", portal);
            storageURL = storageURL.replace("http://www.member-portal.example/", portal);
        }
    }
}
