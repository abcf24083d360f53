/*
 * Holds one video template's settings as a serializable bean. It stores an id, a version that
 * starts at 1, a type, and an aspect ratio that starts at 16:9. It also holds seven optional track
 * objects (video, photo, audio, audio mixter, paster, transition, filter). Callers read and
 * replace each field through plain getters and setters, and any track may be null.
 * getMaterialSegment takes its segment list from the video track and falls back to the photo
 * track.
 */
package cn.callalin.android.voyager.lib.business.video.template;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Template implements Serializable {
    private long templateId;

    /**
     * Stays 1 unless a caller or the deserializer sets another value.
     */
    private int version = 1;

    private int type;                           //类型

    /**
     * The two scale fields form a ratio, not a pixel size, so 16 and 9 describe any 16:9 frame.
     */
    private int movieWidthScale = 16;                      //素材宽，默认16:9

    private int movieHeightScale = 9;                      //素材高，默认16:9

    @Nullable
    private VideoTrack video;                             //配置的视频时间轴配置

    @Nullable
    private PhotoTrack photo;                             //配置的图片时间轴配置

    @Nullable
    private AudioTrack audio;                             //配置的声音时间轴配置

    @Nullable
    private AudioMixterTrack audioMixter;             //音频mixter 混合标识

    @Nullable
    private PasterTrack paster;                         //配置的水印时间轴配置

    @Nullable
    private TransitionTrack transition;                 //配置的转场时间轴配置

    @Nullable
    private FilterTrack filter;                         //配置的滤镜时间轴配置

    public final long getTemplateId() {
        return templateId;
    }

    public final void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getMovieWidthScale() {
        return movieWidthScale;
    }

    public final void setMovieWidthScale(int movieWidthScale) {
        this.movieWidthScale = movieWidthScale;
    }

    public final int getMovieHeightScale() {
        return movieHeightScale;
    }

    public final void setMovieHeightScale(int movieHeightScale) {
        this.movieHeightScale = movieHeightScale;
    }

    @Nullable
    public final VideoTrack getVideo() {
        return video;
    }

    public final void setVideo(@Nullable VideoTrack videoTrack) {
        this.video = videoTrack;
    }

    @Nullable
    public final PhotoTrack getPhoto() {
        return photo;
    }

    public final void setPhoto(@Nullable PhotoTrack photo) {
        this.photo = photo;
    }

    @Nullable
    public final AudioTrack getAudio() {
        return audio;
    }

    public final void setAudio(@Nullable AudioTrack audio) {
        this.audio = audio;
    }

    @Nullable
    public final AudioMixterTrack getAudioMixter() {
        return audioMixter;
    }

    public final void setAudioMixter(@Nullable AudioMixterTrack audioMixter) {
        this.audioMixter = audioMixter;
    }

    @Nullable
    public final PasterTrack getPaster() {
        return paster;
    }

    public final void setPaster(@Nullable PasterTrack paster) {
        this.paster = paster;
    }

    @Nullable
    public final TransitionTrack getTransition() {
        return transition;
    }

    public final void setTransition(@Nullable TransitionTrack transition) {
        this.transition = transition;
    }

    @Nullable
    public final FilterTrack getFilter() {
        return filter;
    }

    public final void setFilter(@Nullable FilterTrack filter) {
        this.filter = filter;
    }

    /**
     * The getter is computed from the tracks, so fastjson is told not to write it out as a
     * separate materialSegment property.
     */
    @JSONField(serialize = false)
    @Nullable
    public final List<MaterialSegment> getMaterialSegment() {
        // A video track whose list is null counts the same as no video track.
        List<MaterialSegment> segments = video != null ? video.getSegments() : null;
        // The photo list is used only when the video list is null, not when it is empty. So a
        // video track with an empty list returns that empty list, even if photo has segments. When
        // both are missing, the result is null.
        return segments != null ? segments : (photo != null ? photo.getSegments() : null);
    }
}
