/*
 * Plain holder for one hospital entry in a map-mode list, with no Gson annotations, filled through
 * one of four constructors and then read or changed through its getters and setters. Each
 * constructor fills a different subset of fields and leaves the rest null, so which getters return
 * data depends on how the object was built. All values are Strings, including pingjia, hits and
 * distance.
 */
package com.lansano.app.android.yuejing.entity;

/**
 * 医院地图模式上边列表滚动条目
 * 
 * 
 */
public class MapListImageAndText
{

    // 医院id
    private String id;
    // 医院等级
    private String hosplevel;
    // 医院名字
    private String hospname;
    // 医院类型
    private String leixing;
    // 医院交通指南
    private String jiaotongzhinan;
    // 医院网址
    private String weburl;
    // 科室
    private String keshi;
    // 是否医保定点
    private String shifouyibao;
    // 经度
    private String lng;
    // 纬度
    private String lat;
    //医院描述
    private String hospdescription;
    
    /**
     * The fields from yewuleixing to tel are filled by the 14-, 17- and 18-argument constructors
     * but not by the 8-argument one.
     */
    private String yewuleixing;
    private String province;
    private String city;
    private String shangwutongurl;
    private String smallpic;
    private String zhiding;
    private String isvip;
    /**
     * Kept as text here, while Hospital.pingjia is a Double, so any numeric comparison or sort
     * needs parsing first.
     */
    private String pingjia;
    private String addr;
    private String tel;
    private String distance;

    /**
     * keshiitem, tesezhuanke and hits are set only by the 18-argument constructor or their setters
     * and stay null otherwise.
     */
    public String getKeshiitem() {
        return keshiitem;
    }

    public void setKeshiitem(String keshiitem) {
        this.keshiitem = keshiitem;
    }

    public String getTesezhuanke() {
        return tesezhuanke;
    }

    public void setTesezhuanke(String tesezhuanke) {
        this.tesezhuanke = tesezhuanke;
    }

    /**
     * Returns hits as a String, while Hospital.hits is an int, so filling this from a Hospital
     * needs a conversion such as String.valueOf.
     */
    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows because
     * fields inside methods are resolved regardless of declaration order.
     */
    private String keshiitem;
    private String tesezhuanke;
    private String hits;

    /**
     * Takes hospname before hosplevel, the reverse of the field order, so arguments must follow
     * this signature. Leaves jiaotongzhinan, weburl, keshi, shifouyibao, hospdescription, lng,
     * lat, distance, keshiitem, tesezhuanke and hits null.
     */
    public MapListImageAndText(String id, String hospname, String hosplevel,
    		
    		 String leixing, String yewuleixing, String province,
    		    String city, String shangwutongurl, String smallpic, String zhiding,
    		    String isvip, String pingjia, String addr, String tel) {
		this.id = id;
		this.hospname = hospname;
		this.hosplevel = hosplevel;
		this.leixing = leixing;
		this.yewuleixing = yewuleixing;
		this.province = province;
		this.city = city;
		this.shangwutongurl = shangwutongurl;
		this.smallpic = smallpic;
		this.zhiding = zhiding;
		this.isvip = isvip;
		this.pingjia = pingjia;
		this.addr = addr;
		this.tel = tel;
	}
	/**
	 * This constructor sets the same fields as the 14-argument one, plus keshiitem, tesezhuanke,
	 * hits and distance. It leaves lng and lat null.
	 */
	public MapListImageAndText(String id, String hospname, String hosplevel,
			 
			 String leixing, String yewuleixing, String province,
			    String city, String shangwutongurl, String smallpic, String zhiding,
			    String isvip, String pingjia, String addr, String tel, String keshiitem,
			    String tesezhuanke,String hits,String distance) {
			this.id = id;
			this.hospname = hospname;
			this.hosplevel = hosplevel;
			this.leixing = leixing;
			this.yewuleixing = yewuleixing;
			this.province = province;
			this.city = city;
			this.shangwutongurl = shangwutongurl;
			this.smallpic = smallpic;
			this.zhiding = zhiding;
			this.isvip = isvip;
			this.pingjia = pingjia;
			this.addr = addr;
			this.tel = tel;
			this.keshiitem = keshiitem;
		    this.tesezhuanke = tesezhuanke;
		    this.hits = hits;
		    this.distance = distance;
		}
    
    
    public String getYewuleixing() {
		return yewuleixing;
	}

	public void setYewuleixing(String yewuleixing) {
		this.yewuleixing = yewuleixing;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getShangwutongurl() {
		return shangwutongurl;
	}

	public void setShangwutongurl(String shangwutongurl) {
		this.shangwutongurl = shangwutongurl;
	}

	public String getSmallpic() {
		return smallpic;
	}

	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}

	public String getZhiding() {
		return zhiding;
	}

	public void setZhiding(String zhiding) {
		this.zhiding = zhiding;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getPingjia() {
		return pingjia;
	}

	public void setPingjia(String pingjia) {
		this.pingjia = pingjia;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Fills only id, the detail fields and the coordinates, with lng given before lat. hospname,
	 * hosplevel and the other list fields stay null, so getHospname returns null for an object
	 * built this way.
	 */
	public MapListImageAndText(String id, String jiaotongzhinan, String weburl,
           String keshi, String shifouyibao, String hospdescription,String lng,String lat)
    {
        this.id = id;
        this.jiaotongzhinan = jiaotongzhinan;
        this.weburl = weburl;
        this.keshi = keshi;
        this.shifouyibao = shifouyibao;
        this.hospdescription = hospdescription;
        this.lng = lng;
        this.lat= lat;
    }

	/**
	 * Sets the same list fields as the 14-argument constructor plus lng, lat and distance.
	 * keshiitem, tesezhuanke, hits and the detail fields of the 8-argument constructor stay null.
	 */
	public MapListImageAndText(String id, String hospname, String hosplevel,
			 String leixing, String yewuleixing, String province,
			    String city, String shangwutongurl, String smallpic, String zhiding,
			    String isvip, String pingjia, String addr, String tel, String lng,
			    String lat, String distance) {
			this.id = id;
			this.hospname = hospname;
			this.hosplevel = hosplevel;
			this.leixing = leixing;
			this.yewuleixing = yewuleixing;
			this.province = province;
			this.city = city;
			this.shangwutongurl = shangwutongurl;
			this.smallpic = smallpic;
			this.zhiding = zhiding;
			this.isvip = isvip;
			this.pingjia = pingjia;
			this.addr = addr;
			this.tel = tel;
			this.lng = lng;
			this.lat = lat;
			this.distance = distance;
		}


    /**
     * id is the only field that all four constructors set.
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getHosplevel()
    {
        return hosplevel;
    }

    public void setHosplevel(String hosplevel)
    {
        this.hosplevel = hosplevel;
    }

    public String getHospname()
    {
        return hospname;
    }

    public void setHospname(String hospname)
    {
        this.hospname = hospname;
    }

    public String getLeixing()
    {
        return leixing;
    }

    public void setLeixing(String leixing)
    {
        this.leixing = leixing;
    }

    public String getJiaotongzhinan()
    {
        return jiaotongzhinan;
    }

    public void setJiaotongzhinan(String jiaotongzhinan)
    {
        this.jiaotongzhinan = jiaotongzhinan;
    }

    public String getWeburl()
    {
        return weburl;
    }

    public void setWeburl(String weburl)
    {
        this.weburl = weburl;
    }

    public String getKeshi()
    {
        return keshi;
    }

    public void setKeshi(String keshi)
    {
        this.keshi = keshi;
    }

    public String getShifouyibao()
    {
        return shifouyibao;
    }

    public void setShifouyibao(String shifouyibao)
    {
        this.shifouyibao = shifouyibao;
    }

    public String getHospdescription()
    {
        return hospdescription;
    }

    public void setHospdescription(String hospdescription)
    {
        this.hospdescription = hospdescription;
    }

    /**
     * lng and lat are non-null only after the 8- or 17-argument constructor or their setters. Both
     * are text and need parsing before use as coordinates.
     */
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

	/**
	 * This is non-null only after the 17- or 18-argument constructor or after setDistance.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

    

}
