/*
 * Mutable record with an mc_id, a name, three intro strings and six int counters or flags, and it
 * can be passed through an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the eleven fields in the same order, and CREATOR rebuilds instances through that constructor.
 * The favourite state is stored in is_bkm as 1 or 2 and exposed as a boolean through is_fav and
 * setIs_fav. isFinish derives its answer by comparing total_num with update_num.
 */
package com.dalmetix.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class McBean implements Parcelable {

    private int mc_id;
    private String mc_name;
    private String mc_intro;
    private String mc_intro_video;
    private String mc_intro_cover;
    private int plbk_num;
    private int like_num;
    private int bkm_num;
    private int is_bkm; //是否收藏1:已收藏 2:未收藏
    /**
     * total_num and update_num are only compared with each other, in isFinish; neither is
     * validated when set.
     */
    private int total_num;
    private int update_num;


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getUpdate_num() {
        return update_num;
    }

    public void setUpdate_num(int update_num) {
        this.update_num = update_num;
    }

    public McBean() {
    }

    public McBean(int mc_id, String mc_name, String mc_intro, String mc_intro_video, String mc_intro_cover, int plbk_num, int like_num, int bkm_num, int is_bkm, int total_num, int update_num) {
        this.mc_id = mc_id;
        this.mc_name = mc_name;
        this.mc_intro = mc_intro;
        this.mc_intro_video = mc_intro_video;
        this.mc_intro_cover = mc_intro_cover;
        this.plbk_num = plbk_num;
        this.like_num = like_num;
        this.bkm_num = bkm_num;
        this.is_bkm = is_bkm;
        this.total_num = total_num;
        this.update_num = update_num;
    }

    /**
     * Reads one int, then four strings, then six ints, exactly as writeToParcel writes them. A
     * field added to only one side makes every later read land in the wrong field.
     */
    protected McBean(Parcel in) {
        mc_id = in.readInt();
        mc_name = in.readString();
        mc_intro = in.readString();
        mc_intro_video = in.readString();
        mc_intro_cover = in.readString();
        plbk_num = in.readInt();
        like_num = in.readInt();
        bkm_num = in.readInt();
        is_bkm = in.readInt();
        total_num = in.readInt();
        update_num = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor: mc_id, mc_name, mc_intro,
        // mc_intro_video, mc_intro_cover, then the six ints from plbk_num to update_num.
        dest.writeInt(mc_id);
        dest.writeString(mc_name);
        dest.writeString(mc_intro);
        dest.writeString(mc_intro_video);
        dest.writeString(mc_intro_cover);
        dest.writeInt(plbk_num);
        dest.writeInt(like_num);
        dest.writeInt(bkm_num);
        dest.writeInt(is_bkm);
        dest.writeInt(total_num);
        dest.writeInt(update_num);
    }


    /**
     * Any value other than 1 reads as not favourited, including the 0 that the no-argument
     * constructor leaves.
     */
    public boolean is_fav() {
        return is_bkm == 1;
    }


    /**
     * @return true : 全集
     */
    public boolean isFinish() {
        // Only equal counts give true, so a default instance with both at 0 reports true. For
        // example, total 10 with update 7 gives false, and update 12 with total 10 also gives
        // false.
        return total_num == update_num;
    }


    public void setIs_fav(boolean is_fav) {
        // Writes 2 rather than 0 for false, so a value written here always follows the 1/2
        // encoding that is_fav reads.
        this.is_bkm = is_fav ? 1 : 2;
    }

    public int getMc_id() {
        return mc_id;
    }

    public void setMc_id(int mc_id) {
        this.mc_id = mc_id;
    }

    public String getMc_name() {
        return mc_name;
    }

    public void setMc_name(String mc_name) {
        this.mc_name = mc_name;
    }

    public String getMc_intro() {
        return mc_intro;
    }

    public void setMc_intro(String mc_intro) {
        this.mc_intro = mc_intro;
    }

    public String getMc_intro_video() {
        return mc_intro_video;
    }

    public void setMc_intro_video(String mc_intro_video) {
        this.mc_intro_video = mc_intro_video;
    }

    public String getMc_intro_cover() {
        return mc_intro_cover;
    }

    public void setMc_intro_cover(String mc_intro_cover) {
        this.mc_intro_cover = mc_intro_cover;
    }

    public int getPlbk_num() {
        return plbk_num;
    }

    public void setPlbk_num(int plbk_num) {
        this.plbk_num = plbk_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getBkm_num() {
        return bkm_num;
    }

    public void setBkm_num(int bkm_num) {
        this.bkm_num = bkm_num;
    }

    public int getIs_bkm() {
        return is_bkm;
    }

    /**
     * Stores any int unchecked, so a value such as 0 or 3 makes is_fav return false.
     */
    public void setIs_bkm(int is_bkm) {
        this.is_bkm = is_bkm;
    }


    @Override
    public String toString() {
        return "McBean{" +
                "mc_id=" + mc_id +
                ", mc_name='" + mc_name + '\'' +
                ", mc_intro='" + mc_intro + '\'' +
                ", mc_intro_video='" + mc_intro_video + '\'' +
                ", mc_intro_cover='" + mc_intro_cover + '\'' +
                ", plbk_num=" + plbk_num +
                ", like_num=" + like_num +
                ", bkm_num=" + bkm_num +
                ", is_bkm=" + is_bkm +
                ", total_num=" + total_num +
                ", update_num=" + update_num +
                '}';
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<McBean> CREATOR = new Parcelable.Creator<McBean>() {
        @Override
        public McBean createFromParcel(Parcel source) {
            return new McBean(source);
        }

        @Override
        public McBean[] newArray(int size) {
            return new McBean[size];
        }
    };
}
