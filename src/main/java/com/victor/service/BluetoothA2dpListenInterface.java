package com.victor.service;

public interface BluetoothA2dpListenInterface {
	/**
	 * iType is the device's index in the supported name list.
	 */
	abstract  public void onBluetoothState(boolean bluetoothHead, int iType);
	/**
	 * scoState is 2, 1, 0 or -1.
	 */
	abstract  public void onBluetoothScoState(int scoState);
	abstract  public void onBluetoothHeadSetMode(boolean bCallStart, int iType);
}
