/*
 * Describes a release entry (platform, version parts, build number, state, download url, summary,
 * minimum version) and decides whether the installed app is below the minimum. isForceUpdata
 * passes minVersion and the local version string from Utils.getVersionInfo to compareTokenNumber.
 * That method returns true only when the first version is strictly greater than the second.
 */
package com.mivivel.android.bean;

import com.mivivel.android.util.Utils;

public class Version {
    String id;
    String platform;
    String majorVersion;
    String minorVersion;
    String revisionVersion;
    String buildNumber;
    String updateTime;
    String state;
    String url;
    String summary;
    String minVersion;
    
    /**
     *判断app是否需要强制更新
     * 
     */
    public boolean isForceUpdata() {
        // True means the installed version is older than minVersion. A null minVersion throws
        // NullPointerException at the split call.
        return compareTokenNumber(minVersion, Utils.getVersionInfo(), "\\.");
    }

    public static boolean compareTokenNumber(String v1, String v2) {
        return compareTokenNumber(v1, v2, "\\.");
    }

    /**
     * Splits both strings by the regex in split, pads the shorter list with "0", and compares
     * components as integers from left to right, stopping at the first difference. Example: "1.2"
     * against "1.1.9" becomes [1,2,0] and [1,1,9]; index 0 ties, index 1 has 2 > 1, so the result
     * is true. Equal versions, or "1.0" against "1", never differ and return false. A non-numeric
     * or empty component, as in "1..2", makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean compareTokenNumber(String v1, String v2,
            String split) {
        // split takes a regular expression, which is why callers pass "\\." rather than "." to
        // split on a literal dot. An unescaped dot matches every character and leaves an empty
        // array.
        String[] minVersions = v1.split(split);
        String[] LocalVersion = v2.split(split);

        boolean result = false;
        String zero = "0";

        String[] longMinVers = new String[Math.max(minVersions.length,
                LocalVersion.length)];
        String[] longLocVers = new String[Math.max(minVersions.length,
                LocalVersion.length)];

        for (int count = 0; count < Math.max(minVersions.length,
                LocalVersion.length); count++) {
            if (count < minVersions.length) {
                longMinVers[count] = minVersions[count];
            } else
                longMinVers[count] = zero;

            if (count < LocalVersion.length) {
                longLocVers[count] = LocalVersion[count];
            } else
                longLocVers[count] = zero;

            if (longLocVers[count] == null)
                longLocVers[count] = zero;
            if (longMinVers[count] == null)
                longMinVers[count] = zero;

            if (Integer.parseInt(longMinVers[count]) > Integer
                    .parseInt(longLocVers[count])) {
                result = true;
                break;
            } else if (Integer.parseInt(longMinVers[count]) < Integer
                    .parseInt(longLocVers[count])) {
                result = false;
                break;
            }
        }

        return result;
    }
    
    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }
    
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBulidNumber() {
        return buildNumber;
    }

    public void setBulidNumber(String bulidNumber) {
        buildNumber = bulidNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRevisionVersion() {
        return revisionVersion;
    }

    public void setRevisionVersion(String revisionVersion) {
        this.revisionVersion = revisionVersion;
    }

    public String getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(String minorVersion) {
        this.minorVersion = minorVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
