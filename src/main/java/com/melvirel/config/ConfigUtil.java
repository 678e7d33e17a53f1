/*
 * Static getters that return the current values of the public static fields in Properties. Those
 * fields are not final, so a value assigned to them at runtime is what each getter returns from
 * then on.
 */
package com.melvirel.config;

/**
 * 
 * 根据属性类获取属性值，方便外部使用
 *
 */
public class ConfigUtil {
	
	/**
	 * Cordys网关地址
	 */
	public static String getMelvirelGateWay(){
		return Properties.MelvirelGateWay;
	}

	/**
	 * Melvirel 管理员登陆名
	 */
	public static String getAdminUser(){
		return Properties.administrator;
	}
	/**
	 * Melvirel 管理员登陆密码
	 */
	public static String getAdminPwd(){
		return Properties.adminpwd;
	}
	/**
	 * Melvirel Soap接口超时时间
	 */
	public static String getTimeOut(){
		return Properties.timeout;
	}
	
	/**
	 * 获取PIM地址
	 * 
	 */
	public static String getPimUrl() {
		return Properties.pim_url;
	}
}
