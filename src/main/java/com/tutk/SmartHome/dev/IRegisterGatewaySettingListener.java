/*
 * Callback that reports whether a gateway setting command, given as a CMDType, succeeded.
 */
package com.tutk.smarthome.dev;

//网关设置监听
public interface IRegisterGatewaySettingListener {
	public void receiveGatewaySetting(String strUid, CMDType cmdType, boolean isOk);
}
