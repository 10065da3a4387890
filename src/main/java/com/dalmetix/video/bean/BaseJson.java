/*
 * Holds an integer code, a message string and an org.json JSONObject payload, with plain accessors
 * and a toString that prints all three. isSuccess is the only method that interprets the code.
 */
package com.dalmetix.video.bean;

import org.json.JSONObject;

public class BaseJson {

    private int code;
    private String msg;
    private JSONObject dataObj;


    public BaseJson(int code, String msg, JSONObject dataObj) {
        this.code = code;
        this.msg = msg;
        this.dataObj = dataObj;
    }

    public BaseJson() {
    }


    @Override
    public String toString() {
        return "BaseJson{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", dataObj=" + dataObj +
                '}';
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getDataObj() {
        return dataObj;
    }

    public void setDataObj(JSONObject dataObj) {
        this.dataObj = dataObj;
    }

    /**
     * Only a code of exactly 1 counts as success. The no-argument constructor leaves code at 0, so
     * a fresh instance reports false until setCode or the full constructor supplies 1.
     */
    public boolean isSuccess() {
        return code == 1;
    }
}
