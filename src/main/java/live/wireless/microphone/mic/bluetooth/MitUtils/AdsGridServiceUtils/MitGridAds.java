/*
 * Fetches cross-promotion ad lists from a remote service with Volley and stores them in shared
 * static lists for the UI. The constructor reads the network country code, takes the activity as
 * listener when it implements OnMitAdsLoad, and calls setAdsGridContent only when
 * ConnectedReceiver reports a connection. setAdsGridContent sends a download-counter POST on the
 * first launch, then posts for the ad data. The response handler sorts each ad into one of four
 * MITConstant lists by its place id and calls onMitGridLoading after each matching place.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import live.wireless.microphone.mic.bluetooth.MitUtils.ConnectedReceiver;
import live.wireless.microphone.mic.bluetooth.MitUtils.MITConstant;
import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MitGridAds {
  Activity mContext;
  String countryCodeValue;

  /**
   * Preference key for the first-launch flag, stored in the SharedPreferences file named after the
   * package.
   */
  private static String INSTALL_PREF = "install_pref";

  //Ads listener
  public OnMitAdsLoad onMitAdsLoad;
  private int success = 0;
  private String result = "";
  private String clickedpackagename = "";

  private String APP_URL = "";

  public MitGridAds(Activity context) {
    mContext = context;

    // getNetworkCountryIso gives the lowercase ISO country code of the registered network, or an
    // empty string when none is known; the value is sent as the country parameter.
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    countryCodeValue = tm.getNetworkCountryIso();

    APP_URL = "http://ads-service.example/appmaster/api/v1/";

    setListener(onMitAdsLoad);

    // When the activity implements OnMitAdsLoad it becomes the listener; otherwise setListener
    // must be called before a response arrives, because the show methods call the listener
    // directly.
    if (mContext instanceof OnMitAdsLoad) {
      onMitAdsLoad = (OnMitAdsLoad) mContext;
    }
    // Without a connection nothing is requested; setAdsGridContent can be called later to fetch
    // the ads.
    if (ConnectedReceiver.isConnected()) {
      setAdsGridContent();
    }
  }

  public void setListener(OnMitAdsLoad listener) {
    onMitAdsLoad = listener;
  }

  /**
   * Example: on the first launch checkNewInstall returns false, so the counter POST is queued
   * before the ad request; on later launches only the ad request is sent.
   */
  public void setAdsGridContent() {
    if (!checkNewInstall()) {
      updateDownloadCounter();
    }

    getAdData();
  }

  /**
   * Returns the flag as it was before this call: false on the first call and true on every later
   * call, until the app data is cleared.
   */
  private boolean checkNewInstall() {
    SharedPreferences prefs =
        mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

    // get current state
    boolean installed = prefs.getBoolean(INSTALL_PREF, false);

    // apply updates the in-memory copy at once and writes to disk in the background, so a second
    // call in the same process already reads true.
    if (!installed) {
      // It is install Package.... save the first detection state
      prefs.edit().putBoolean(INSTALL_PREF, true).apply();
    }

    return installed;
  }

  /**
   * Queues a form-encoded POST to the display_ads endpoint carrying the package name and country
   * code; Volley hands the body to setGridAdsResponse on the main thread, and a failure is only
   * logged, leaving the ad lists as they were.
   */
  private void getAdData() {

    try {
      String url = APP_URL + MITAdsStaticData.GETAD_URL;

      StringRequest postRequest =
          new StringRequest(
              Request.Method.POST,
              url,
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  setGridAdsResponse(response);
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
              }) {

            // Volley encodes these pairs into the request body, using the content type returned
            // below.
            @Override
            protected Map<String, String> getParams() {
              Map<String, String> params = new HashMap<>();
              params.put(MITAdsStaticData.KEY_PACKAGENAME, mContext.getPackageName());
              params.put(MITAdsStaticData.KEY_COUNTRYCODE, countryCodeValue);
              return params;
            }

            @Override
            public String getBodyContentType() {
              return MITAdsStaticData.STR_ADDHEADER;
            }
          };

      // The shared application queue runs the request; the anonymous callbacks keep this object
      // and its activity reachable until the request completes.
      BaseApplication.getInstance().addToRequestQueue(postRequest);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects a root object with a places array; each place has an id and an ads array of objects
   * with name, package_name and icon. Places 9, 10, 12 and 13 fill the recommended, top, side-menu
   * and single-icon lists, and other ids are skipped. A missing key throws JSONException, which
   * ends parsing and keeps the entries already added.
   */
  private void setGridAdsResponse(String response) {
    try {
      JSONObject jRootObj = new JSONObject(response);
      JSONArray jarrplace_category = jRootObj.getJSONArray("places");

      // Ads are appended to static lists that nothing in this class clears, so each response adds
      // to what earlier responses left.
      for (int i = 0; i < jarrplace_category.length(); i++) {
        JSONObject jobj = jarrplace_category.getJSONObject(i);
        String gridID = jobj.getString("id");

        if (gridID.equalsIgnoreCase("9")) {
          JSONArray jcategory = jobj.getJSONArray("ads");
          for (int j = 0; j < jcategory.length(); j++) {
            JSONObject jObjCat = jcategory.getJSONObject(j);

            String app_Name = jObjCat.getString("name");
            String allPackageName = jObjCat.getString("package_name");
            String app_IconUrl = jObjCat.getString("icon");

            MItAdsDataGetSet adsGetSetData = new MItAdsDataGetSet();

            adsGetSetData.setApp_name(app_Name);
            adsGetSetData.setPackage_name(allPackageName);
            adsGetSetData.setApp_icon(app_IconUrl);

            MITConstant.arrRecommendedAdData.add(adsGetSetData);
          }

          // The listener fires once per matching place, so a response holding each of the four ids
          // once calls onMitGridLoading four times.
          showRecommendedAppAd();
          Log.e("TAG", "arrRecommendedAdData: " + MITConstant.arrRecommendedAdData.size());
        }

        if (gridID.equalsIgnoreCase("10")) {
          JSONArray jcategory = jobj.getJSONArray("ads");

          for (int j = 0; j < jcategory.length(); j++) {
            JSONObject jObjCat = jcategory.getJSONObject(j);

            String app_Name = jObjCat.getString("name");
            String allPackageName = jObjCat.getString("package_name");
            String app_IconUrl = jObjCat.getString("icon");

            MItAdsDataGetSet adsGetSetData = new MItAdsDataGetSet();

            adsGetSetData.setApp_name(app_Name);
            adsGetSetData.setPackage_name(allPackageName);
            adsGetSetData.setApp_icon(app_IconUrl);

            MITConstant.arrTopAdData.add(adsGetSetData);
          }

          showTopAppAd();
          Log.e("TAG", "arrTopAdData: " + MITConstant.arrTopAdData.size());
        }

        if (gridID.equalsIgnoreCase("12")) {
          JSONArray jcategory = jobj.getJSONArray("ads");

          for (int j = 0; j < jcategory.length(); j++) {
            JSONObject jObjCat = jcategory.getJSONObject(j);

            String app_Name = jObjCat.getString("name");
            String allPackageName = jObjCat.getString("package_name");
            String app_IconUrl = jObjCat.getString("icon");

            MItAdsDataGetSet adsGetSetData = new MItAdsDataGetSet();

            adsGetSetData.setApp_name(app_Name);
            adsGetSetData.setPackage_name(allPackageName);
            adsGetSetData.setApp_icon(app_IconUrl);

            MITConstant.arrAppAdData.add(adsGetSetData);
            Log.e("TAG", "arrSideMenuAdData: " + MITConstant.arrAppAdData.get(j).app_name);
          }

          showSideMenuAppAd();
          Log.e("TAG", "arrSideMenuAdData: " + MITConstant.arrAppAdData.size());
        }

        if (gridID.equalsIgnoreCase("13")) {
          JSONArray jcategory = jobj.getJSONArray("ads");

          for (int j = 0; j < jcategory.length(); j++) {
            JSONObject jObjCat = jcategory.getJSONObject(j);

            String app_Name = jObjCat.getString("name");
            String allPackageName = jObjCat.getString("package_name");
            String app_IconUrl = jObjCat.getString("icon");

            MItAdsDataGetSet adsGetSetData = new MItAdsDataGetSet();

            adsGetSetData.setApp_name(app_Name);
            adsGetSetData.setPackage_name(allPackageName);
            adsGetSetData.setApp_icon(app_IconUrl);

            MITConstant.arrSingleIconAdData.add(adsGetSetData);
          }

          showSingleIconAppAd();
          Log.e("TAG", "arrSingleIconAdData: " + MITConstant.arrSingleIconAdData.size());
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reports an install by posting only the package name to the download_app endpoint; the reply is
   * kept in result and logged, and errors are ignored.
   */
  private void updateDownloadCounter() {
    try {
      String url = APP_URL + "download_app";

      StringRequest postRequest =
          new StringRequest(
              Request.Method.POST,
              url,
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  result = response;
                  Log.e("TAG", "Response :" + result);
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
              }) {

            @Override
            protected Map<String, String> getParams() {
              Map<String, String> params = new HashMap<>();
              params.put(MITAdsStaticData.KEY_PACKAGENAME, mContext.getPackageName());
              return params;
            }

            @Override
            public String getBodyContentType() {
              return MITAdsStaticData.STR_ADDHEADER;
            }
          };

      BaseApplication.getInstance().addToRequestQueue(postRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each show method notifies the listener only while its list reference is non-null; the callback
   * carries no data about which list changed.
   */
  private void showRecommendedAppAd() {
    if (MITConstant.arrRecommendedAdData != null) {
      onMitAdsLoad.onMitGridLoading();
    }
  }

  private void showTopAppAd() {
    if (MITConstant.arrTopAdData != null) {
      onMitAdsLoad.onMitGridLoading();
    }
  }

  private void showSideMenuAppAd() {
    if (MITConstant.arrAppAdData != null) {
      onMitAdsLoad.onMitGridLoading();
    }
  }

  private void showSingleIconAppAd() {
    if (MITConstant.arrSingleIconAdData != null) {
      onMitAdsLoad.onMitGridLoading();
    }
  }

  /*Ads Listener*/
  public interface OnMitAdsLoad {
    /**
     * Takes no arguments, so an implementer reads the MITConstant lists to get the parsed ads.
     */
    void onMitGridLoading();
  }
}
