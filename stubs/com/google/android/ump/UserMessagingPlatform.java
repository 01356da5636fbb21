// Stand-in for the Google User Messaging Platform SDK, which is not served here. There is no
// consent-form service: with a connected network a consent update succeeds with consent not
// required and no form available; with none it fails, as the request to the service's server
// would. Loading a form fails.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener successListener,
                                                 OnConsentInfoUpdateFailureListener failureListener) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // Listeners run at once on the caller's thread; the real SDK answers later, after
                // its server replies.
                if (info != null && info.isConnected()) {
                    successListener.onConsentInfoUpdateSuccess();
                } else {
                    failureListener.onConsentInfoUpdateFailure(new FormError("No network connection for the consent update."));
                }
            }

            @Override
            public boolean isConsentFormAvailable() {
                return false;
            }

            @Override
            public int getConsentStatus() {
                return ConsentStatus.NOT_REQUIRED;
            }

            @Override
            public boolean canRequestAds() {
                return true;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        failureListener.onConsentFormLoadFailure(new FormError("No consent form is available."));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
