// Stand-in for the Dahua network SDK's login input (com.mm.android.avnetsdk.param.AV_IN_Login).
package com.mm.android.avnetsdk.param;

public class AV_IN_Login {
	public String devIP;
	public int devPort;
	public String userName;
	public String password;
}
