/*
 * Holds the display strings, total and current index, play, finish and favourite flags, ep_id and
 * view_type of one item, and moves them through an Android Parcel. writeToParcel and the Parcel
 * constructor share a fixed field order, and CREATOR rebuilds instances through that constructor.
 * Booleans travel as single bytes. isAdVideo is the only method that interprets a value, checking
 * view_type, which defaults to 1.
 */
package com.dalmetix.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 合集下的视频
 */
public class OperaBean implements Parcelable {


    private String title; //标题
    private String desc; //描述
    private String coverUrl; //封面路径
    private String videoUrl; //视频路径
    private int total; //总数
    private String opera_id; //合集id
    /**
     * Stored and parcelled as given; nothing here checks it against total.
     */
    private int currentIndex; //当前索引
    private boolean is_playing = false; //是否正在播放
    private boolean is_finish = false; //是否看完了
    private boolean is_fav = false; //是否收藏了,true:已收藏 false:未收藏
    private int ep_id; //当前合集播放的ep_id
    private int view_type = 1; //显示类型, 2为广告



    /**
     * Leaves strings null, ints 0, all three flags false and view_type at its default of 1.
     */
    public OperaBean() {
    }

    /**
     * Sets every field except view_type, which keeps its default of 1. Instances built here
     * therefore report isAdVideo false until setView_type(2) is called.
     */
    public OperaBean(String title, String desc, String coverUrl, String videoUrl, int total, String opera_id, int currentIndex, boolean is_playing, boolean is_finish, boolean is_fav, int ep_id) {
        this.title = title;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.total = total;
        this.opera_id = opera_id;
        this.currentIndex = currentIndex;
        this.is_playing = is_playing;
        this.is_finish = is_finish;
        this.is_fav = is_fav;
        this.ep_id = ep_id;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed order: four strings, total, opera_id, currentIndex, three flag bytes, ep_id,
        // view_type. The Parcel constructor must read in exactly this sequence.
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.coverUrl);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.total);
        dest.writeString(this.opera_id);
        dest.writeInt(this.currentIndex);
        // Each boolean becomes one byte, 1 for true and 0 for false. The reader maps any nonzero
        // byte back to true.
        dest.writeByte(this.is_playing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_finish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_fav ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ep_id);
        // view_type goes last, so a value set through setView_type survives a parcel round trip
        // even though the full constructor never sets it.
        dest.writeInt(this.view_type);
    }

    /**
     * Mirrors writeToParcel field by field. An extra or missing read shifts every later value, for
     * example putting ep_id into view_type.
     */
    protected OperaBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.coverUrl = in.readString();
        this.videoUrl = in.readString();
        this.total = in.readInt();
        this.opera_id = in.readString();
        this.currentIndex = in.readInt();
        this.is_playing = in.readByte() != 0;
        this.is_finish = in.readByte() != 0;
        this.is_fav = in.readByte() != 0;
        this.ep_id = in.readInt();
        this.view_type = in.readInt();
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<OperaBean> CREATOR = new Creator<OperaBean>() {
        @Override
        public OperaBean createFromParcel(Parcel source) {
            return new OperaBean(source);
        }

        @Override
        public OperaBean[] newArray(int size) {
            return new OperaBean[size];
        }
    };

    @Override
    public String toString() {
        return "OperaBean{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", total=" + total +
                ", opera_id='" + opera_id + '\'' +
                ", currentIndex=" + currentIndex +
                ", is_playing=" + is_playing +
                ", is_finish=" + is_finish +
                ", is_fav=" + is_fav +
                ", ep_id=" + ep_id +
                ", view_type=" + view_type +
                '}';
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getOpera_id() {
        return opera_id;
    }

    public void setOpera_id(String opera_id) {
        this.opera_id = opera_id;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean is_playing() {
        return is_playing;
    }

    public void setIs_playing(boolean is_playing) {
        this.is_playing = is_playing;
    }

    public boolean isIs_finish() {
        return is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        this.is_finish = is_finish;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public int getEp_id() {
        return ep_id;
    }

    public void setEp_id(int ep_id) {
        this.ep_id = ep_id;
    }

    public int getView_type() {
        return view_type;
    }

    /**
     * Only view_type 2 counts as an ad; the default 1 and any other value return false.
     */
    public boolean isAdVideo(){
        return view_type == 2;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }
}
