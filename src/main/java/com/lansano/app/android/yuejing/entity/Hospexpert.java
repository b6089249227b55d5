package com.lansano.app.android.yuejing.entity;

import com.google.gson.annotations.Expose;

/**
 * 医院专家包含的属性
 * 
 */
public class Hospexpert{

	@Expose
	public String id;	// java.lang.String ID
	@Expose
	public String zhicheng;	// java.lang.String 专家职称
	@Expose
	public String expertname;	// java.lang.String 专家名称
	@Expose
	public String hospid;	// java.lang.String 专家所在医院ID
	@Expose
	public String hospname;	// java.lang.String 专家所在医院名称
	@Expose
	public String keshi;	// java.lang.String 专家所属科室id
	@Expose
	public String zhichengtag;	// java.lang.String
	@Expose
	public String jianjie;	// java.lang.String 简介
	@Expose
	public String shanchang;	// java.lang.String 擅长
	@Expose
	public String menzhenleixing;	// java.lang.String 门诊类型 普通专家 特需专家
	@Expose
	public String menzhenshijian;	// java.lang.String 门诊时间
	@Expose
	public String menzhentishi;	// java.lang.String 门诊提示
	@Expose
	public String menzhenquyu;	// java.lang.String 门诊区域
	@Expose
	public String zhiliaojibing;	// java.lang.String 治疗疾病
	@Expose
	public String guahaofei;	// java.lang.String 挂号费
	@Expose
	public String guanliyuantishi;	// java.lang.String
	@Expose
	public String pageurl;	// java.lang.String 专家个人主页地址
}
