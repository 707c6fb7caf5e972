/*
 * Abstract holder for a native ad's display assets, which are filled in through setters and read
 * back through getters. Every asset stays null, and the video flag stays false, until its setter
 * is called. Subclasses must implement registerViewForInteraction to wire the bound layout and
 * clickable views. They may also override unregisterView.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.feed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;

import java.util.List;

public abstract class PAGMNativeAd extends PAGMBaseAd {
    private View adLogoView;
    private String adDescription;
    private String actionText;
    private String title;
    private String iconUrl;
    private String source;
    private View mediaView;
    private boolean mediaTypeIsVideo; // 广告素材是否为视频

    /**
     * The callback is public and may be null, so any code invoking it must check for null first.
     */
    @Nullable
    public PAGMNativeAdCallback pagmNativeAdCallback;

    /**
     * 配置交互流程
     * @param pagmNativeAd   原生广告样式 view
     * @param clickableViews 可点击的view
     */
    public abstract void registerViewForInteraction(@NonNull PAGMViewBinder pagmNativeAd, @NonNull List<View> clickableViews);

    /**
     * Does nothing by default, so a subclass that attaches listeners in registerViewForInteraction
     * must override this to detach them.
     */
    public void unregisterView() {
    }

    public String getActionText() {
        return actionText;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public View getAdLogoView() {
        return adLogoView;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns null until setMediaView is called; the getters store and return views without checks
     * or copies.
     */
    public View getMediaView() {
        return mediaView;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reports false unless setMediaTypeIsVideo(true) has been called, since a boolean field starts
     * false.
     */
    public boolean isVideo() {
        return mediaTypeIsVideo;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setAdDescription(String description) {
        this.adDescription = description;
    }

    public void setAdLogoView(View adLogoView) {
        this.adLogoView = adLogoView;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMediaTypeIsVideo(boolean mediaTypeIsVideo) {
        this.mediaTypeIsVideo = mediaTypeIsVideo;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
