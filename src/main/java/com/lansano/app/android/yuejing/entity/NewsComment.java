/*
 * Comment on a news item, linked to it by newsid. Every field is a Gson-exposed String, including
 * the time ctime and the count dingnums.
 */
package com.lansano.app.android.yuejing.entity;

import com.google.gson.annotations.Expose;

/**
 * 新闻评论
 * 
 */
public class NewsComment {
    @Expose
    public String newsid;
    // cid
    @Expose
    public String cid;
    // comments
    @Expose
    public String comments;
    // ctime
    @Expose
    public String ctime;
    // typeid
    @Expose
    public String typeid;
    // dingnums
    @Expose
    public String dingnums;
    // title
    @Expose
    public String title;
    // status
    @Expose
    public String status;
    // city
    @Expose
    public String city;
}
