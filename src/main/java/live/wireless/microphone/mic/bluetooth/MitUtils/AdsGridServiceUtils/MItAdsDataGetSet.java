/*
 * Holds the name, package and icon string of one app in the grid ads list. The fields are public
 * and have setters only.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils.AdsGridServiceUtils;

/** One app of the grid ads list. */
public class MItAdsDataGetSet {
    public String app_name;
    public String package_name;
    public String app_icon;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }
}
