/*
 * Callbacks that BluetoothA2dpListen makes for pair connection, SCO state and headset audio.
 */
package com.victor.service;

public interface BluetoothA2dpListenInterface {
	public void onBluetoothState(boolean connect, int iType);
	public void onBluetoothScoState(int scoState);
	public void onBluetoothHeadSetMode(boolean open, int iType);
}
