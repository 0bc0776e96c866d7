/*
 * Builds a table of macros and their values for a tracking URL from the ad's bean and the call's
 * flags, then rewrites a URL by replacing each macro with its value. Callers get the map from
 * getHK_Values and pass it to replaceHotKeys for each URL. The bean must already hold a video
 * bean, because its duration is read with no null check.
 */
package com.jalnotra;

import android.content.Context;

import com.jalnotra.obj.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 监测地址中的宏替换
 */
public class KyAdBaseView {

    /**
     * 生成宏及其取值
     * @param x 点击位置，-1时取bean中最后一次触摸的位置
     * @param complete 是否播放完成
     * @param error 是否为错误上报
     */
    public static HashMap getHK_Values(Context context, int x, int y,
            boolean complete, boolean error, a bean) {
        HashMap hashMap = new HashMap();
        hashMap.put("__WIDTH__", String.valueOf(bean.e()));
        hashMap.put("__HEIGHT__", String.valueOf(bean.f()));
        hashMap.put("__REQ_WIDTH__", String.valueOf(bean.r()));
        hashMap.put("__REQ_HEIGHT__", String.valueOf(bean.q()));
        // x and y are checked separately. -1 falls back to the bean's stored down or up point, and
        // any other value is used for both down and up; e.g. x=120, y=-1 gives __DOWN_X__=120 and
        // __UP_X__=120, with both Y macros taken from the bean.
        hashMap.put("__DOWN_X__", String.valueOf(x != -1 ? x : bean.i()));
        hashMap.put("__DOWN_Y__", String.valueOf(y != -1 ? y : bean.j()));
        hashMap.put("__UP_X__", String.valueOf(x != -1 ? x : bean.g()));
        hashMap.put("__UP_Y__", String.valueOf(y != -1 ? y : bean.h()));
        hashMap.put("__DURATION__", String.valueOf(bean.getVideoBean().getDuration()));
        hashMap.put("__TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
        hashMap.put("__PLAY_END__", complete ? "1" : "0");
        hashMap.put("[ERRORCODE]", error ? "405" : "");
        return hashMap;
    }

    /**
     * 把地址中的每个宏替换为它的值
     */
    public static String replaceHotKeys(String url, HashMap hashMap) {
        if (url == null) {
            return null;
        }
        // String.replace swaps every literal occurrence, so with a width of 640, w=__WIDTH__
        // becomes w=640; an empty value, such as the error code when error is false, removes the
        // macro.
        for (Iterator iterator = hashMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            url = url.replace((String) entry.getKey(), (String) entry.getValue());
        }
        return url;
    }
}
