/*
 * Mutable holder for one record. It has two int ids (mc_id and ep_id), a name, a video URL string,
 * two counters, a view_type and an ep_index. Values arrive through the full constructor or the
 * setters and leave through the getters or toString.
 */
package com.dalmetix.video.bean;

public class EpBean {

    private int mc_id;
    private int ep_id;
    private String ep_name;
    private String ep_video_url;
    private int plbk_num;
    private int like_num;
    /**
     * Unlike OperaBean, nothing in this class interprets view_type; the value is only stored and
     * returned.
     */
    private int view_type;
    private int ep_index;

    /**
     * Leaves every int at 0 and both strings null, so toString prints "null" for any text field
     * that was never set.
     */
    public EpBean() {
    }

    @Override
    public String toString() {
        return "EpBean{" +
                "mc_id=" + mc_id +
                ", ep_id=" + ep_id +
                ", ep_name='" + ep_name + '\'' +
                ", ep_video_url='" + ep_video_url + '\'' +
                ", plbk_num=" + plbk_num +
                ", like_num=" + like_num +
                ", view_type=" + view_type +
                ", ep_index=" + ep_index +
                '}';
    }

    public int getMc_id() {
        return mc_id;
    }

    public void setMc_id(int mc_id) {
        this.mc_id = mc_id;
    }

    public int getEp_id() {
        return ep_id;
    }

    public void setEp_id(int ep_id) {
        this.ep_id = ep_id;
    }

    public String getEp_name() {
        return ep_name;
    }

    public void setEp_name(String ep_name) {
        this.ep_name = ep_name;
    }

    public String getEp_video_url() {
        return ep_video_url;
    }

    public void setEp_video_url(String ep_video_url) {
        this.ep_video_url = ep_video_url;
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

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public int getEp_index() {
        return ep_index;
    }

    public void setEp_index(int ep_index) {
        this.ep_index = ep_index;
    }

    /**
     * Assigns every field in declaration order. Six of the eight parameters are ints, so swapping
     * two of them at a call site still compiles and silently stores values in the wrong fields.
     */
    public EpBean(int mc_id, int ep_id, String ep_name, String ep_video_url, int plbk_num, int like_num, int view_type, int ep_index) {
        this.mc_id = mc_id;
        this.ep_id = ep_id;
        this.ep_name = ep_name;
        this.ep_video_url = ep_video_url;
        this.plbk_num = plbk_num;
        this.like_num = like_num;
        this.view_type = view_type;
        this.ep_index = ep_index;
    }
}
