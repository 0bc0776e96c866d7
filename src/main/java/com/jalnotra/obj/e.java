/*
 * Carries one ad's extension data: the end-page type and content, click, deep and conversion
 * links, banner texts and show window, and the URL arrays for download and install reports. Each
 * field has an overloaded setter and getter that share its name, and the last four use get/set
 * names. Because the class is Serializable, every field must keep a serializable type.
 */
package com.jalnotra.obj;

import java.io.Serializable;

/** 一条广告的扩展数据：尾页、横幅、角标与下载上报 */
public class e implements Serializable {

    // 尾页类型（1: HTML an()，3: HTML ao()，2: 图片）
    private int h;
    public void h(int h) { this.h = h; }
    public int h() { return h; }

    // 尾页类型1的HTML
    private String an;
    public void an(String an) { this.an = an; }
    public String an() { return an; }

    // 尾页类型3的HTML
    private String ao;
    public void ao(String ao) { this.ao = ao; }
    public String ao() { return ao; }

    // 尾页背景图片URL
    private String ap;
    public void ap(String ap) { this.ap = ap; }
    public String ap() { return ap; }

    // 尾页图标URL
    private String aq;
    public void aq(String aq) { this.aq = aq; }
    public String aq() { return aq; }

    // HTML头部
    private String aw;
    public void aw(String aw) { this.aw = aw; }
    public String aw() { return aw; }

    // 点击URL
    private String au;
    public void au(String au) { this.au = au; }
    public String au() { return au; }

    // 标题
    private String as;
    public void as(String as) { this.as = as; }
    public String as() { return as; }

    // 副标题
    private String ar;
    public void ar(String ar) { this.ar = ar; }
    public String ar() { return ar; }

    // 按钮文字
    private String at;
    public void at(String at) { this.at = at; }
    public String at() { return at; }

    // 横幅按钮文字
    private String av;
    public void av(String av) { this.av = av; }
    public String av() { return av; }

    // 广告图标URL
    private String i_2;
    public void i_2(String i_2) { this.i_2 = i_2; }
    public String i_2() { return i_2; }

    // 深度链接
    private String am;
    public void am(String am) { this.am = am; }
    public String am() { return am; }

    // 转化链接
    private String al;
    public void al(String al) { this.al = al; }
    public String al() { return al; }

    // 横幅显示开始时间（秒）
    private int j;
    /**
     * S shows the banner while the played milliseconds are in [j*1000, k*1000). With j=3 and k=8
     * that runs from 3000 to 7999 ms, and j >= k never shows it.
     */
    public void j(int j) { this.j = j; }
    public int j() { return j; }

    // 横幅显示结束时间（秒）
    private int k;
    public void k(int k) { this.k = k; }
    public int k() { return k; }

    // 2 = 点击下载应用
    private int i;
    public void i(int i) { this.i = i; }
    public int i() { return i; }

    // altype
    private int g;
    public void g(int g) { this.g = g; }
    public int g() { return g; }

    // 开始下载上报URL
    private String[] h_2;
    /**
     * The array reference is stored as given, not copied, so later changes by the caller show
     * through; the same holds for g_2 and f.
     */
    public void h_2(String[] h_2) { this.h_2 = h_2; }
    public String[] h_2() { return h_2; }

    // 下载完成上报URL
    private String[] g_2;
    public void g_2(String[] g_2) { this.g_2 = g_2; }
    public String[] g_2() { return g_2; }

    // 安装完成上报URL
    private String[] f;
    public void f(String[] f) { this.f = f; }
    public String[] f() { return f; }

    // 横幅图标URL
    private String iconUrl;
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getIconUrl() { return iconUrl; }

    private String title;
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    private String desc;
    public void setDesc(String desc) { this.desc = desc; }
    public String getDesc() { return desc; }

    private String adLogoUrl;
    public void setAdLogoUrl(String adLogoUrl) { this.adLogoUrl = adLogoUrl; }
    public String getAdLogoUrl() { return adLogoUrl; }
}
