/*
 * Holds one entry of the widget catalogue as Gson decodes it from JSON, readable only through
 * getters.
 */
package com.brinedor.weather.api.model;

import com.google.gson.annotations.SerializedName;

public class WidgetsBean {

    private String image;
    private String title;
    private String download_url;
    @SerializedName("package")
    private String packageX;
    private boolean hot;
    @SerializedName("new")
    private boolean isNew;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getPackageX() {
        return packageX;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isNew() {
        return isNew;
    }
}
