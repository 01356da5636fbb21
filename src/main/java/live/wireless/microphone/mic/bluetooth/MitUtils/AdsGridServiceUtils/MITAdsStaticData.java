/*
 * Holds the constant strings the grid ads client uses to build its requests: endpoint names, the
 * form-encoded body content type, and the POST parameter keys.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils.AdsGridServiceUtils;

public class MITAdsStaticData {

  public static final String CHECK_VERSION_CODE = "check_version_code";

  public static final String GETAD_URL = "display_ads";
  public static final String STR_ADDHEADER = "application/x-www-form-urlencoded; charset=UTF-8";

  public static final String KEY_CURRENT_VERSIONCODE = "version_code";
  public static final String KEY_COUNTRYCODE = "country";
  public static final String KEY_PACKAGENAME = "package_name";
}
