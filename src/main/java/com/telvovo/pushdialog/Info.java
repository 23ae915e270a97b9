/*
 * One app entry for the push dialog grid, built from the app-list response or locally.
 */
package com.telvovo.pushdialog;

public class Info {
    public Long id;
    public String name;
    public String memo;
    public Long createdDate;
    public Long updateDate;
    public String file_url;
    public String androidUrl;
    public String iphoneUrl;
    public String ipadUrl;
    public Boolean isRecommend;
    public String version;
    public Long banner;
    public String packagename;
    public String englishName;
    /**
     * When true, file_url holds a drawable resource id as text, not a value turned into a URL.
     */
    public boolean isPictureInResources;
    public Info(){

    }
    public Info(boolean isPictureInResources){
        this.isPictureInResources = isPictureInResources;
    }
}
