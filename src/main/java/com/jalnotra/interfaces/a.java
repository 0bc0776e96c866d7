package com.jalnotra.interfaces;

/** 下载回调，由下载任务调用 */
public interface a {

    // 下载目录中已有文件id的状态
    int a(String id, String downloadUrl, long fileSize);

    // HTML素材无需下载：标记为就绪
    void a(int adIndex, int creativeIndex);

    // 下载失败
    void a(int adIndex, int creativeIndex, int statusCode);

    // 文件已完整存在
    void a(int adIndex, int creativeIndex, String filePath);

    // 是否有足够空间存放文件
    boolean a(long fileSize);

    // 确保下载目录存在
    boolean b();

    // 下载完成
    void b(int adIndex, int creativeIndex, String filePath);

    // 开始下载
    void k();
}
