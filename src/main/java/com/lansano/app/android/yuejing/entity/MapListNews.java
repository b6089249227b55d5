/*
 * Holds one news item as plain strings, built from either a list record or a detail record. The
 * getters expose only the eight fields that both constructors set.
 */
package com.lansano.app.android.yuejing.entity;

/**
 * 资讯条目（医院详情的资讯列表、资讯详情）
 */
public class MapListNews
{
    private String id;
    private String typeid;
    private String typename;
    private String title;
    private String keywords;
    private String shorttitle;
    private String description;
    private String money;
    private String writer;
    private String pubdate;
    private String click;
    private String pinglun;
    private String smallpic;
    private String province;
    private String city;
    private String status;
    // 正文，只有详情构造方法设置
    private String body;

    /**
     * The list constructor passes the shared fields on with a null body, so getBody gives null for
     * items built here. It then sets the fields that only lists carry, and no getter returns
     * those.
     */
    public MapListNews(String id, String typeid, String typename, String title,
            String keywords, String shorttitle, String description, String money,
            String writer, String pubdate, String click, String pinglun,
            String smallpic, String province, String city, String status) {
        this(id, typeid, typename, title, pubdate, null, click, pinglun);
        this.keywords = keywords;
        this.shorttitle = shorttitle;
        this.description = description;
        this.money = money;
        this.writer = writer;
        this.smallpic = smallpic;
        this.province = province;
        this.city = city;
        this.status = status;
    }

    /**
     * The detail constructor sets the body and the shared fields, while keywords, description,
     * money, smallpic, province, city, status and the rest stay null. Note the argument order:
     * pubdate comes before body here, but in the list constructor it comes after writer.
     */
    public MapListNews(String id, String typeid, String typename, String title,
            String pubdate, String body, String click, String pinglun) {
        this.id = id;
        this.typeid = typeid;
        this.typename = typename;
        this.title = title;
        this.pubdate = pubdate;
        this.body = body;
        this.click = click;
        this.pinglun = pinglun;
    }

    public String getId() {
        return id;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }

    public String getTitle() {
        return title;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getBody() {
        return body;
    }

    public String getClick() {
        return click;
    }

    public String getPinglun() {
        return pinglun;
    }
}
