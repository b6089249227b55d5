/*
 * Hospital record whose fields are all public and all marked @Expose, so a Gson instance built
 * with excludeFieldsWithoutExposeAnnotation still reads and writes every one of them.
 */
package com.lansano.app.android.yuejing.entity;

import com.google.gson.annotations.Expose;

/**
 * 医院模型
 * 
 */
public class Hospital {
    @Expose
    public String tesezhuanke;
    /**
     * A primitive int, so a record without this key keeps 0.
     */
    @Expose
    public int hits;
    @Expose
    public String keshiitem;
    
    @Expose
    public String id;
    @Expose
    public String hospname;
    @Expose
    public String leixing;	
    @Expose
    public String hosplevel;	
    @Expose
    public String yewuleixing; 
    @Expose
    public String province;
    @Expose
    public String city;
    @Expose
    public String tel;
    @Expose
    public String addr;
    @Expose
    public String smallpic;
    /**
     * A boxed Double, so it stays null when the value is absent.
     */
    @Expose
    public Double pingjia;
    @Expose
    public String zhiding;
    @Expose
    public String isvip;
    @Expose
    public String lat;
    @Expose
    public String lng;
    @Expose
    public String shangwutongurl;
    @Expose
    public String distance;
}
