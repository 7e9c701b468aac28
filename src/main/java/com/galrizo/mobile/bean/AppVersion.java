/*
 * Carries one app release record as plain data: an integer version, its display name, change
 * notes, a force-update flag, a download location and an md5 string. Nothing is checked or
 * derived, so every field stays 0, false or null until its setter runs.
 */
package com.galrizo.mobile.bean;

public class AppVersion {
    //版本号
    private int version;
    //版本名称
    private String versionName;
    //更新内容
    private String content;
    //是否强制更新
    private boolean isForceUpdate;
    //下载地址
    private String url;
    private String md5;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The getter is isForceUpdate and the setter is setForceUpdate. Bean-based tools therefore see
     * a property named forceUpdate, while field-based ones use the field name isForceUpdate.
     */
    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
