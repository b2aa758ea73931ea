/*
 * Plain holder for one camera's SDK state: the device info, plus login id, player id and play port
 * starting at -1, and a link mode of 1.
 */
package com.telbevex.newsmarthome.entity;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

// 存储海康威视摄像头的参数及SDK句柄
public class HK_Camera {
	public NET_DVR_DEVICEINFO_V30 hk_net_DVR_DEVICEINFO_V30  = null;
	public int                    hk_logId           = -1;
	public int                    hk_playerId  		   = -1;
	public int                  hk_playPort   			= -1;
	public int                       hk_lLinkMode               = 1;
}
