/*
 * Plain holder for the six payment values that a page command supplies, each kept as a string.
 */
package com.rentetra.mxydhapp.wxapi;

//微信支付参数（由页面命令 action://WePay 传入）
public class WXPayModel {

    public String PartnerId;
    public String PrepayId;
    public String NonceStr;
    public String TimeStamp;
    public String PackageValue;
    public String Sign;
}
