/*
 * Says whether the installed app must update and where to get the update; VersionCheckTask fills
 * it with Gson.
 */
package com.bravivio.androidsdk.dataclasses;

public class VersionCheckResult {
    public boolean requireUpdate;
    public String updateUrl;

    public String debugString() {
        return "VersionCheckResult{" +
                "requireUpdate=" + requireUpdate +
                ", updateUrl='" + updateUrl + '\'' +
                '}';
    }
}
