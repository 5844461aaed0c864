/*
 * Maps small integer ids to the preference key strings that SettingActivity passes, together with
 * the App_log_file name, to the BaseFunction read and write helpers. Each id constant is the index
 * of its key in AppLogKey, so getKey turns an id into the key stored in that file.
 */
package com.victor.fonebud;

public class PublicDefine {
	public static final int dLogId_is_min_fonebud = 0;
	public static final int dLogId_str_incoming_call = 1;
	public static final int dLogId_str_receive_sms = 2;
	public static final int dLogId_str_hang_phone = 3;
	public static final int dLogId_str_bluetooth_pair = 4;
	public static final int dLogId_str_fonebud_alarm = 5;
	public static final int dLogId_fonebud_search_music = 6;
	public static final int dLogId_device_power_alarm_onoff = 7;
	public static final int dLogId_device_power_alarm_level = 8;
	public static final int dLogId_device_id = 9;
	public static final int dLogId_fonebud_alarm_onoff = 10;
	public static final int dLogId_device_alarm_onoff = 11;
	public static final int dLogId_range_limit_alarm_onoff = 12;
	public static final int dLogId_fonebud_vibrate_onoff = 13;
	public static final int dLogId_fonebud_vibrate_volume = 14;

	/**
	 * Entry i is the key for the id constant whose value is i, so this order must match the
	 * constants above; a new id needs its key at the same position.
	 */
	private static final String[] AppLogKey = {
			"dev_is_min_fonebud",
			"song_incoming_call",
			"song_recieve_sms",
			"song_hang_phone",
			"song_bluetooth_pair",
			"song_fonebud_alarm",
			"song_fonebud_search_music",
			"dev_power_alarm_onoff",
			"dev_power_alarm_level",
			"dev_phone_software_id",
			"dev_fonebud_alarm_onoff",
			"dev_device_alarm_onoff",
			"dev_range_limit_alarm_onoff",
			"dev_fonebud_vibrate_onoff",
			"dev_fonebud_vibrate_volume"
       };

	/**
	 * Looks the key up by direct array index, so an id outside 0 to 14 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getKey(int index){
		return AppLogKey[index];
    }

	/**
	 * File name passed alongside each key in every BaseFunction preference call in
	 * SettingActivity.
	 */
	public static final String App_log_file = "fonebud_camera_sys_info";

}
