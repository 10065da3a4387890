/*
 * Turns server JSON text into app objects. parserBaseJson splits a response into a code, a message
 * and a data object. parserMcBeanList reads the list array inside such a data object into McBean
 * items. Both print and swallow exceptions, so callers must handle a null result.
 */
package com.dalmetix.video.util;

import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.bean.McBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 解析接口返回数据
     */
    public static BaseJson parserBaseJson(String json) {
        BaseJson baseJson = null;
        try {
            JSONObject dataJson = new JSONObject(json);
            // 响应码
            int code = dataJson.optInt("code", 0);
            // 响应消息
            String msg = dataJson.optString(Constants.MSG);
            // 响应数据
            JSONObject data = dataJson.optJSONObject("data");
            baseJson = new BaseJson(code, msg, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseJson;
    }

    /**
     * 解析接口返回的列表数据
     */
    public static List<McBean> parserMcBeanList(JSONObject data) {
        List<McBean> mcBeanList = null;
        try {

            // A null data object or a missing list throws here, and the method returns null. A
            // failure later in the loop returns the items read so far.
            JSONArray jsonArray = data.getJSONArray("list");
            mcBeanList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each optInt and optString call defaults to 0 or an empty string, so a missing
                // field still produces a bean.
                int mc_id = jsonObject.optInt("mc_id");
                int plbk_num = jsonObject.optInt("plbk_num");
                int like_num = jsonObject.optInt("like_num");
                int bkm_num = jsonObject.optInt("bkm_num");
                int is_bkm = jsonObject.optInt("is_bkm");
                int total_num = jsonObject.optInt("total_num");
                int update_num = jsonObject.optInt("update_num");

                String mc_name = jsonObject.optString("mc_name");
                String mc_intro = jsonObject.optString("mc_intro");
                String mc_intro_cover = jsonObject.optString("mc_intro_cover");
                String mc_intro_video = jsonObject.optString("mc_intro_video");

                // The argument order differs from the reading order above: the intro video is
                // passed before the intro cover.
                McBean bean = new McBean(mc_id, mc_name, mc_intro, mc_intro_video, mc_intro_cover, plbk_num,
                        like_num, bkm_num, is_bkm, total_num, update_num);
                mcBeanList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mcBeanList;
    }
}
