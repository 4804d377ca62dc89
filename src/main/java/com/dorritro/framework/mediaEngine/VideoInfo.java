package com.dorritro.framework.mediaEngine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * media object, contain an media file, it will be inserted into media table of database.
 */
@DatabaseTable(tableName = "LocalVideoInfo")
public final class VideoInfo implements Serializable {

    /** the primary key of media obj */
    @DatabaseField(columnName = VIDEO_ID_FIELD, id = true)
    public long videoId;

    /**
     * Column name constants are the strings ORMLite uses as column names. Changing one renames the
     * column and no longer matches tables already on the device.
     */
    public final static String VIDEO_ISHIDE_FIELD = "isHide";

    /** whether the media is hidden */
    @DatabaseField(columnName = VIDEO_ISHIDE_FIELD)
    public boolean isHide;

    /** the media file path */
    @DatabaseField(columnName = VIDEO_PATH_FIELD)
    public String path;

    public final static String VIDEO_ISCAMERA_DRI_FIELD = "isCameraPath";

    /** whether the media is in a camera directory */
    @DatabaseField(columnName = VIDEO_ISCAMERA_DRI_FIELD)
    public boolean isCameraPath;

    /** the file name of media obj */
    @DatabaseField(columnName = VIDEO_NAME_FIELD)
    public String name;

    /** last modify time */
    @DatabaseField(columnName = VIDEO_LASTMODIFYTIME_FIELD)
    public long lastModifyTime;

    /** lastPosition */
    @DatabaseField(columnName = VIDEO_LASTPOSITION_FIELD)
    public long lastPosition;

    /** duration */
    @DatabaseField(columnName = VIDEO_DURATION_FIELD)
    public long duration;

    /** file size in bytes */
    @DatabaseField(columnName = VIDEO_SIZE_FIELD)
    public long size;

    // mediamime
    @DatabaseField(columnName = VIDEO_MEDIAMIME_FIELD)
    public String mediamime;

    /** format */
    @DatabaseField(columnName = VIDEO_VIDEOCODEC_FIELD)
    public String videoCodec;

    /** videoWidth */
    @DatabaseField(columnName = VIDEO_VIDEOWIDTH_FIELD)
    public int videoWidth;

    /** videoHeight */
    @DatabaseField(columnName = VIDEO_VIDEOHEIGHT_FIELD)
    public int videoHeight;

    /** videoBitrate */
    @DatabaseField(columnName = VIDEO_VIDEOBITRATE_FIELD)
    public int videoBitrate;

    /** videoFramerate */
    @DatabaseField(columnName = VIDEO_VIDEOFRAMERATE_FIELD)
    public int videoFramerate;

    /** videoAudioChannles */
    @DatabaseField(columnName = VIDEO_AUDIOCHANNLES_FIELD)
    public int audioChannles;

    /** videoAudioSampleRate */
    @DatabaseField(columnName = VIDEO_AUDIOSAMPLERATE_FIELD)
    public int audioSampleRate;

    /** audiocodec */
    @DatabaseField(columnName = VIDEO_AUDIOCODEC_FIELD)
    public String audioCodec;

    /** videoAudioTacks */
    @DatabaseField(columnName = VIDEO_AUDIOTACKS_FIELD)
    public int audioTacks;

    /**
     * Not a database field, so it is never stored in the table. Being non-transient, it is still
     * written by Java serialization.
     */
    public int[] bitmapBuffer;

    /**
     * These constants are declared below the fields, but annotations may refer to them because
     * they are compile-time constants. They must stay static final literals.
     */
    public final static String VIDEO_ID_FIELD = "videoId";

    public final static String VIDEO_PATH_FIELD = "path";

    public final static String VIDEO_NAME_FIELD = "name";

    public final static String VIDEO_LASTMODIFYTIME_FIELD = "lastModifyTime";

    public final static String VIDEO_LASTPOSITION_FIELD = "lastPosition";

    public final static String VIDEO_DURATION_FIELD = "duration";

    public final static String VIDEO_SIZE_FIELD = "size";

    public final static String VIDEO_MEDIAMIME_FIELD = "mediamime";

    public final static String VIDEO_VIDEOCODEC_FIELD = "videoCodec";

    public final static String VIDEO_VIDEOWIDTH_FIELD = "videoWidth";

    public final static String VIDEO_VIDEOHEIGHT_FIELD = "videoHeight";

    public final static String VIDEO_VIDEOBITRATE_FIELD = "videoBitrate";

    public final static String VIDEO_VIDEOFRAMERATE_FIELD = "videoFramerate";

    public final static String VIDEO_AUDIOCHANNLES_FIELD = "audioChannles";

    public final static String VIDEO_AUDIOSAMPLERATE_FIELD = "audioSampleRate";

    public final static String VIDEO_AUDIOCODEC_FIELD = "audioCodec";

    public final static String VIDEO_AUDIOTACKS_FIELD = "audioTacks";

    /** default constructor, do nothing */
    public VideoInfo() {

    }

    /**
     * return a string for this media.
     * 
     * @return the media string
     */
    @Override
    public String toString() {
        // Only the id, path, name and frame size are printed. Codec and audio details are left
        // out.
        return "VideoInfo{" + "videoId=" + videoId + ", path=" + path + ", name='" + name + '\''
                + ", videoWidth='" + videoWidth + '\'' + ", videoHeight=" + videoHeight + '}';
    }

    /**
     * copies the given media, if it is not null.
     */
    public VideoInfo(VideoInfo media) {
        // Given null, every field keeps its default: 0, false or null.
        if (media != null) {

            this.videoId = media.getId();
            this.isHide = media.isHide;
            this.isCameraPath = media.isCameraPath;
            this.path = media.getPath();
            this.name = media.getName();
            this.lastModifyTime = media.getLastModifyTime();
            this.lastPosition = media.getLastPosition();
            this.duration = media.getDuration();
            this.size = media.getSize();
            this.mediamime = media.getMediamime();
            this.videoCodec = media.getVideoCodec();

            this.videoWidth = media.getVideoWidth();
            this.videoHeight = media.getVideoHeight();
            this.videoBitrate = media.getVideoBitrate();
            this.videoFramerate = media.getVideoFramerate();
            this.audioChannles = media.getAudioChannles();
            this.audioSampleRate = media.getAudioSampleRate();
            this.audioCodec = media.getAudioCodec();
            this.audioTacks = media.audioTacks;

            // The copy and the source share the same array object, so writing into one buffer
            // changes both.
            this.bitmapBuffer = media.getBitmapBuffer();
        }
    }

    /** gets the primary key */
    public long getId() {
        return videoId;
    }

    /** sets the primary key */
    public void setId(int id) {
        // An int id is widened to the long key, so only ids within the int range can be set here.
        this.videoId = id;
    }

    /** gets the file path of media obj */
    public String getPath() {
        return path;
    }

    /** sets the file path of media obj */
    public void setPath(String path) {
        this.path = path;
    }

    /** gets the file name of media obj */
    public String getName() {
        return name;
    }

    /** sets the file name of media obj */
    public void setName(String name) {
        this.name = name;
    }

    /** gets the duration of the media */
    public long getDuration() {
        return duration;
    }

    /** sets the duration of the media */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** gets the lastposition of the media */
    public long getLastPosition() {
        return lastPosition;
    }

    /** sets the lastposition of the media */
    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /** gets the file size (in bytes) of media obj */
    public long getSize() {
        return size;
    }

    /** sets the file size (in bytes) of media obj */
    public void setSize(long size) {
        this.size = size;
    }

    /** gets the last modify time */
    public long getLastModifyTime() {
        return lastModifyTime;
    }

    /** sets the last modify time */
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /** gets mediamime */
    public String getMediamime() {
        return mediamime;
    }

    /** sets mediamime */
    public void setMediamime(String mime) {
        this.mediamime = mime;
    }

    /** gets videoCodec */
    public String getVideoCodec() {
        return videoCodec;
    }

    /** sets videoCodec */
    public void setVideoCodec(String codec) {
        this.videoCodec = codec;
    }

    /** gets videoWidth */
    public int getVideoWidth() {
        return videoWidth;
    }

    /** sets videoWidth */
    public void setVideoWidth(int width) {
        this.videoWidth = width;
    }

    /** gets videoHeght */
    public int getVideoHeight() {
        return this.videoHeight;
    }

    /** sets videoHeght */
    public void setVideoHeight(int height) {
        this.videoHeight = height;
    }

    /** gets videoBitrate */
    public int getVideoBitrate() {
        return this.videoBitrate;
    }

    /** sets videoBitrate */
    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    /** gets videoFrameRate */
    public int getVideoFramerate() {
        return this.videoFramerate;
    }

    /** sets videoFrameRate */
    public void setVideoFramerate(int framerate) {
        this.videoFramerate = framerate;
    }

    /** gets videoAudioCodec */
    public String getAudioCodec() {
        return this.audioCodec;
    }

    /** sets videoAudioCodec */
    public void setAudioCodec(String codec) {
        this.audioCodec = codec;
    }

    public void setAudioChannles(int audioChannles) {
        this.audioChannles = audioChannles;
    }

    public int getAudioChannles() {
        return this.audioChannles;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioSampleRate() {
        return this.audioSampleRate;
    }

    public void setBitmapBuffer(int[] bitmapBuffer) {
        this.bitmapBuffer = bitmapBuffer;
    }

    public int[] getBitmapBuffer() {
        return this.bitmapBuffer;
    }

}
