/*
 * Puts a client's saved profile picture into an ImageView, reading the picture's URL from
 * preferences under a key built from the client's e-mail. apply does all the work, and it shows
 * the placeholder when no URL is saved.
 */
package br.com.mibevel.base.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows the client's profile picture (the Facebook or Google one kept at login), or the
 * placeholder when there is none.
 */
public class ClientProfileImageHelper {
    private final ImageView imageView;
    private final ClientData client;
    private final int placeholder;

    public ClientProfileImageHelper(ImageView imageView, ClientData client, @DrawableRes int placeholder) {
        this.imageView = imageView;
        this.client = client;
        this.placeholder = placeholder;
    }

    public void apply() {
        String url = null;
        try {
            url = MibevelConfig.getInstance().getSharedPreferences(imageView.getContext())
                    .getString(Methods.returnKeyProfilePicture(client.getEmail()), null);
        } catch (Exception ignored) {
        }
        // Any exception while reading preferences leaves url null, so this branch also covers
        // errors and shows the placeholder.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
        } else {
            // The picture is cropped to a circle, with the placeholder shown until it loads.
            Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder)).into(imageView);
        }
    }
}
