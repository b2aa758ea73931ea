// Stand-in for the Dahua network SDK's handle (com.mm.android.avnetsdk.param.AV_HANDLE) of a login or a
// real-time play; null from the SDK means failure.
package com.mm.android.avnetsdk.param;

public class AV_HANDLE {
	public final int id;

	public AV_HANDLE(int id) {
		this.id = id;
	}
}
