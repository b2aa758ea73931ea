/*
 * Checks how the app's client picks and keeps its gateway connection. One test sees the inner
 * address used. Another keeps the inner server silent, times the switch to the domain after about
 * 8 s, and checks the tips that a menu search shows in each phase. Two more drive a bare Client to
 * check refused ports and reconnecting after a reset. Servers are made silent by filling their
 * backlog with connections that are kept in fillers and closed at the end.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.entity.Client;
import com.telbevex.newsmarthome.util.FileUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GatewayConnectionTest extends AppTest {
	/**
	 * Connections that keep the servers' queues full; closed in the finally block of the test that
	 * opens them.
	 */
	private final List<Socket> fillers = new ArrayList<>();

	@Test
	public void connectsToSavedInnerAddress() throws Exception {
		HomeActivityGroup group = startConnected();
		// The shell shows the home page, and connect mode 1 goes with the inner address; the next
		// test sees mode 2 once the domain is used.
		assertEquals(HomeActivity.class, page(group).getClass());
		assertEquals(1, HomeActivityGroup.connectMode);
	}

	/** Inner address silent: tip "trying", after 8 s the domain is used; when that drops and stays silent, the domain tip. */
	@Test
	public void fallsBackToDomainAfterEightSecondsAndTips() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// inner is bound before freePort runs for gateway, so the two get different ports.
		try (ServerSocket inner = silent(new ServerSocket(freePort(), 1, InetAddress.getLoopbackAddress()))) {
			gateway = new ServerSocket(freePort(), 1, InetAddress.getLoopbackAddress());
			FileUtil netSet = new FileUtil(USER, "netSet.txt");
			netSet.writeToSDFile("innerIP_setting", "127.0.0.1");
			netSet.writeToSDFile("innerPort_setting", "" + inner.getLocalPort());
			netSet.writeToSDFile("domainName_setting", "127.0.0.1");
			netSet.writeToSDFile("domainPort_setting", "" + gateway.getLocalPort());
			// Only create runs here, so the clock can start as soon as the connect is requested,
			// before the rest of the lifecycle.
			ActivityController<HomeActivityGroup> controller = Robolectric.buildActivity(HomeActivityGroup.class).create();
			idle();
			long start = System.currentTimeMillis(); // the group has just been told to connect
			HomeActivityGroup group = controller.start().postCreate(null).resume().visible().get();
			idle();
			assertEquals(1, HomeActivityGroup.connectMode);
			assertEquals("尝试连接中，请稍后！", searchFromMenu(group));

			gateway.setSoTimeout(15000);
			link = gateway.accept();
			long waited = System.currentTimeMillis() - start;
			// The accept must come about 8 s after the start: at least 7 s and under 10.5 s.
			assertTrue("connected after " + waited + " ms", waited >= 7000 && waited < 10500);
			waitFor(() -> HomeActivityGroup.connectMode == 2 && HomeActivity.client.isConnect());

			// The domain server is made silent before the link drops, so the client's retries hang
			// rather than being refused.
			silent(gateway);
			link.close();
			long end = System.currentTimeMillis() + 15000;
			// Polls for up to 15 s until the domain attempt is over and the client is down; it
			// sleeps instead of idling the looper.
			while (!HomeActivityGroup.tryConnectTimeOver || HomeActivity.client.isConnect()) {
				assertTrue("domain try not over", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
			assertEquals("域名连接失败,请检查数据连接和域名设置!", searchFromMenu(group));
		} finally {
			for (Socket s : fillers) s.close();
		}
	}

	/** Client's address check: ports 1024 and 49151 are refused and keep the address; a good one moves. */
	@Test
	public void clientKeepsAddressForPortOutOfRange() throws Exception {
		openGateway();
		gateway.setSoTimeout(10000);
		// The Client connects on its own, with no activity involved.
		Client client = new Client("127.0.0.1", gateway.getLocalPort());
		try {
			link = gateway.accept();
			waitFor(client::isConnect);
			try (ServerSocket other = new ServerSocket(freePort(), 5, InetAddress.getLoopbackAddress())) {
				other.setSoTimeout(10000);
				// A valid port moves the connection to the other server.
				client.setServerAddr("127.0.0.1", other.getLocalPort());
				try (Socket moved = other.accept()) {
					waitFor(client::isConnect);
					ShadowLog.clear();
					// Both ports are outside the range the client accepts.
					client.setServerAddr("127.0.0.1", 1024);
					client.setServerAddr("127.0.0.1", 49151);
					List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AMaS");
					String kept = "setServerAddr-->IP:127.0.0.1, Port:" + other.getLocalPort();
					// Both the last and the third-last AMaS entries name the moved port, so
					// neither refused call changed the address.
					assertEquals(kept, logs.get(logs.size() - 1).msg);
					assertEquals(kept, logs.get(logs.size() - 3).msg);
					assertTrue(client.isConnect());
				}
			}
		} finally {
			// Closed even when an assertion fails.
			client.CloseConn(true);
		}
	}

	/** A read error (the gateway resets the link) drops the connection, and the client connects again. */
	@Test
	public void clientReconnectsAfterReadError() throws Exception {
		openGateway();
		gateway.setSoTimeout(10000);
		Client client = new Client("127.0.0.1", gateway.getLocalPort());
		try {
			link = gateway.accept();
			waitFor(client::isConnect);
			// Linger on with a zero timeout makes close reset the link, so the client's read fails
			// instead of reaching end of stream.
			link.setSoLinger(true, 0);
			link.close();
			// A second accept within 10 s shows the client reconnected; a timeout fails the test.
			link = gateway.accept();
		} finally {
			client.CloseConn(true);
		}
	}

	/** Menu search, confirmed: the toast it shows. */
	private static String searchFromMenu(HomeActivityGroup group) {
		shadowOf(group).clickMenuItem(R.id.menu_search);
		idle();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Counts the shown toasts before confirming, then expects exactly one more.
		int before = toasts.size();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(before + 1, toasts.size());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills a backlog-1 server's queue: further connects hang unanswered (a refused one makes the client retry at once, flooding the log). */
	private ServerSocket silent(ServerSocket server) throws IOException {
		// Two connections are made and never accepted; they stay open in fillers.
		for (int i = 0; i < 2; i++) fillers.add(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
		return server;
	}

	/** A free port in the client's range, below the ephemeral ports. */
	private static int freePort() {
		// Probes upward from 20001 and returns the first port that binds, after closing the probe
		// socket; a later call returns the same port unless it has been bound in the meantime.
		int port = 20000;
		while (true) {
			port++;
			try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
				return port;
			} catch (IOException busy) {
				// next
			}
		}
	}
}
