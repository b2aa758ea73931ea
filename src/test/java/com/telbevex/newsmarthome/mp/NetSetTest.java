/*
 * Checks NetSetActivity, the network settings screen: what it shows from saved and default
 * settings, how it refuses bad input, and how saving domain mode moves HomeActivityGroup's
 * connection. Saving domain mode makes the group drop its inner connection and connect to the
 * domain address instead. A second loopback ServerSocket plays the domain gateway next to the test
 * base's gateway. The screen's result is handed back to the group by hand with receiveResult.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class NetSetTest extends AppTest {
	/** Side menu "settings": NetSetActivity shows the saved address and mode; saving domain mode moves the connection there. */
	@Test
	public void savedDomainSettingMovesTheConnection() throws Exception {
		HomeActivityGroup group = startConnected();
		String port = "" + gateway.getLocalPort();
		tap(group.findViewById(R.id.setLay));
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		// The values trace as 0 for auto, 1 for inner and 2 for domain: 1 here checks conInnerRB,
		// 0 in the second test checks conAutoRB, and choosing domain returns 2.
		assertEquals(1, started.intent.getIntExtra("conCategory", -1));
		NetSetActivity set = Robolectric.buildActivity(NetSetActivity.class, started.intent).setup().get();
		assertEquals("127.0.0.1", text(set, R.id.innerIPET));
		assertEquals(port, text(set, R.id.innerPortET));
		assertEquals("127.0.0.1", text(set, R.id.domainNameET));
		assertEquals(port, text(set, R.id.domainPortET));
		assertEquals(R.id.conInnerRB, ((RadioGroup) set.findViewById(R.id.conCategoryRG)).getCheckedRadioButtonId());

		// The domain listener takes the port after the gateway's on loopback; if that port is busy
		// the constructor throws and the test fails.
		try (ServerSocket domain = new ServerSocket(gateway.getLocalPort() + 1, 5, InetAddress.getLoopbackAddress())) {
			((EditText) set.findViewById(R.id.domainPortET)).setText("" + domain.getLocalPort());
			set.findViewById(R.id.conDomainRB).performClick();
			tap(set.findViewById(R.id.netset_saveIV));
			// The result carries conCategory as a byte extra, so it is read with getByteExtra;
			// getIntExtra would not find it.
			assertEquals(3, shadowOf(set).getResultCode());
			Intent result = shadowOf(set).getResultIntent();
			assertEquals(2, result.getByteExtra("conCategory", (byte) 0));
			// The domain port is written to netSet.txt before the result is returned.
			assertEquals("" + domain.getLocalPort(), new FileUtil(USER, "netSet.txt").readContentFromSDFile("domainPort_setting"));

			shadowOf(group).receiveResult(started.intent, 3, result);
			// The timeout bounds accept, so a missing reconnect fails the test instead of hanging
			// it.
			domain.setSoTimeout(10000);
			try (Socket moved = domain.accept()) {
				assertEquals(-1, link.getInputStream().read()); // the inner connection was dropped
				assertEquals(2, HomeActivityGroup.connectMode);
				waitFor(() -> HomeActivity.client.isConnect());
			}
		}
	}

	/** Without saved settings the defaults show; an empty IP or a non-numeric port is refused with a toast. */
	@Test
	public void opensWithDefaultsAndRefusesBadInput() {
		// With no saved file and conCategory 0, the screen opens in auto mode with its built-in
		// addresses and ports.
		NetSetActivity set = Robolectric.buildActivity(NetSetActivity.class, new Intent().putExtra("conCategory", 0)).setup().get();
		assertEquals("192.168.1.252", text(set, R.id.innerIPET));
		assertEquals("8000", text(set, R.id.innerPortET));
		assertEquals("8003", text(set, R.id.domainPortET));
		assertEquals(R.id.conAutoRB, ((RadioGroup) set.findViewById(R.id.conCategoryRG)).getCheckedRadioButtonId());

		((EditText) set.findViewById(R.id.innerIPET)).setText("");
		// The checks run in order: the empty IP is refused first, so the bad domain port is only
		// reached once the IP is filled in.
		tap(set.findViewById(R.id.netset_saveIV));
		assertEquals("内网IP不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.innerIPET)).setText("127.0.0.1");
		((EditText) set.findViewById(R.id.domainPortET)).setText("80a");
		tap(set.findViewById(R.id.netset_saveIV));
		assertEquals("域名端口格式错误", ShadowToast.getTextOfLatestToast());
		// A refused save neither finishes the screen nor writes anything to netSet.txt.
		assertFalse(set.isFinishing());
		assertEquals(0, new FileUtil(USER, "netSet.txt").readKeysfromSDFile().size());
	}

	private static String text(NetSetActivity set, int id) {
		return ((EditText) set.findViewById(id)).getText().toString();
	}
}
