/*
 * Carries the parameters of one advertisement: its media type, the gap between jpg rolls, the
 * minimum play time, and its id, title, file name and zip download address. No conversion or
 * checking is done. Every field is read and written through its i-prefixed getter and setter.
 */
package com.veltanex.spuu.model;

public class TAdvParaMsg {

    public enum TAdverType {
        ENone, E3gp, EJpg, EGif
    }
    
    /**
     * Starts as null rather than ENone until setiAdverType is called, so callers switching on it
     * must handle null.
     */
    private TAdverType iAdverType;// 广告类型
    private int iJpgGap;// jpg滚动发放间隔
    private int iMinTime;// 广告播放的最短时间
    private String iAdvIdBuf;// 广告ID
    private String iAdvTitle;// 广告标题
    private String iAdvFullName;// 广告文件名(包括后缀)
    private String iZipFileUrl;// zip包下载地址
    

    public TAdverType getiAdverType() {
        return iAdverType;
    }
    public void setiAdverType(TAdverType iAdverType) {
        this.iAdverType = iAdverType;
    }
    public int getiJpgGap() {
        return iJpgGap;
    }
    public void setiJpgGap(int iJpgGap) {
        this.iJpgGap = iJpgGap;
    }
    public int getiMinTime() {
        return iMinTime;
    }
    public void setiMinTime(int iMinTime) {
        this.iMinTime = iMinTime;
    }
    public String getiAdvIdBuf() {
        return iAdvIdBuf;
    }
    public void setiAdvIdBuf(String iAdvIdBuf) {
        this.iAdvIdBuf = iAdvIdBuf;
    }
    public String getiAdvTitle() {
        return iAdvTitle;
    }
    public void setiAdvTitle(String iAdvTitle) {
        this.iAdvTitle = iAdvTitle;
    }
    public String getiAdvFullName() {
        return iAdvFullName;
    }
    public void setiAdvFullName(String iAdvFullName) {
        this.iAdvFullName = iAdvFullName;
    }
    public String getiZipFileUrl() {
        return iZipFileUrl;
    }
    public void setiZipFileUrl(String iZipFileUrl) {
        this.iZipFileUrl = iZipFileUrl;
    }
    
    
}
