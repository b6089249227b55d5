package com.lansano.app.android.yuejing.entity;

import com.google.gson.annotations.Expose;

/**
 * 百科
 * 
 */
public class Wiki {
    /**
     * typeid and typeid2 give the first- and second-level category. Every field is a string, so
     * click needs parsing.
     */
    @Expose
    public String id;
    @Expose
    public String aid;
    @Expose
    public String click;
    @Expose
    public String title;
    @Expose
    public String typeid;	// java.lang.String 一级分类
    @Expose
    public String typeid2;	// java.lang.String二级分类
    @Expose
    public String writer;	// java.lang.String 作者
    @Expose
    public String description;	// java.lang.String 描述
    @Expose
    public String content;	// java.lang.String 正文
    @Expose
    public String keywords;	// java.lang.String 关键词
    @Expose
    public String shorttitle;	// java.lang.String 短标题
    @Expose
    public String money;	// java.lang.String
    @Expose
    public String pubdate;	// java.lang.String
}
