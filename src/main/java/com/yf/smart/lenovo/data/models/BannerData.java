/*
 * Plain holder for one banner entry: numeric id, appType, sort order and ifThird value, plus
 * image, link and title strings. It has a getter and setter for each field and no logic beyond
 * toString.
 */
package com.yf.smart.lenovo.data.models;

public class BannerData {
    private int appType;
    private int id;
    private int ifThird;
    private String imgUrl;
    private String imgFullUrl;
    private int sorts;
    private String thirdurl;
    private String title;
    private String url;

    public int getAppType() {
        return appType;
    }

    public int getId() {
        return id;
    }

    public int getIfThird() {
        return ifThird;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSorts() {
        return sorts;
    }

    public String getThirdurl() {
        return thirdurl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIfThird(int ifThird) {
        this.ifThird = ifThird;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setThirdurl(String thirdurl) {
        this.thirdurl = thirdurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * imgFullUrl has its own accessors but, unlike imgUrl, is left out of the toString output.
     */
    public String getImgFullUrl() {
        return imgFullUrl;
    }

    public void setImgFullUrl(String imgFullUrl) {
        this.imgFullUrl = imgFullUrl;
    }

    @Override
    public String toString() {
        // Wraps string fields in quotes, so a null field prints as 'null' and an empty one as ''.
        return "BannerData{" +
                "appType=" + appType +
                ", id=" + id +
                ", ifThird=" + ifThird +
                ", imgUrl='" + imgUrl + '\'' +
                ", sorts=" + sorts +
                ", thirdurl='" + thirdurl + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

}
