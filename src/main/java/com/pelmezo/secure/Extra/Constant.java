/*
 * Holds the asset URL that PrivacyPolicy's WebView loads, as AppTest checks.
 */
package com.pelmezo.secure.Extra;

public class Constant {

    // The policy ships with the app as a page in src/main/assets.
    public static final String PRIVACY_POLICY = "file:///android_asset/privacy_policy.html";
}
