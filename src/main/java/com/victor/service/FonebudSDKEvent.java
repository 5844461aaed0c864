package com.victor.service;

// 通讯接口 
public interface FonebudSDKEvent {
	// Fonebud 连接状态
	public void onFonebudConnect(boolean bState);
	// A2DP 连接状态
	public void onFonebudA2dpOk(boolean bOk);
}
