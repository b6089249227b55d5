/*
 * News item mapped by Gson. Every field is a String, including counts such as click and pinglun
 * and the date pubdate, so any numeric or date use needs parsing first.
 */
package com.lansano.app.android.yuejing.entity;

import com.google.gson.annotations.Expose;

/**
 * 新闻资讯
 * 
 * 
 */
public class News {
    @Expose
    public String id;
    @Expose
    public String click;
    @Expose
    public String typeid;
    @Expose
    public String writer;
    @Expose
    public String title;
    @Expose
    public String shorttitle;
    @Expose
    public String typename;
    @Expose
    public String smallpic;
    @Expose
    public String description;
    @Expose
    public String keywords;
    @Expose
    public String money;
    @Expose
    public String pinglun;
    @Expose
    public String pubdate;
    @Expose
    public String status;
    @Expose
    public String province;
    @Expose
    public String city;
}
