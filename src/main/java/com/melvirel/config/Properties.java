/*
 * Default connection settings held as public, non-final static strings. Any code may reassign
 * them, and ConfigUtil reads them through getters.
 */
package com.melvirel.config;

/**
 * 
 * Melvirel 连接相关的默认属性值
 * 
 */
public class Properties {
	 public static String MelvirelGateWay = "/melvirel/com.eibus.web.soap.Gateway.wcp";
	 public static String timeout = "60000";
	 public static String pim_url = "/cordys/pim/PIMwrapper.htm?INSTANCE_ID=&&&INSTANCE_ID&&&&organization=&&&ORG&&&&SAMLart=&&&SAMLart&&&";
	 public static String administrator = "root";
	 public static String adminpwd = "<ADMIN_PASSWORD>";
}
