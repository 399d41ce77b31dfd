/*
 * A titled group of banners read from Title and Banners; the list can be replaced through
 * setBanners, while the title is read-only.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerList {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Banners")
    private List<Banner> banners;

    public String getTitle() {
        return title;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }
}
