/*
 * Tests the configuration page's gateway discovery, in which the app sends a question over UDP and
 * lists each server that answers. The first test answers as a second gateway and saves it as the
 * inner address. It then uses the row's search button to move the client there, and checks that
 * the group, given result 4, starts a device search on the new link. The second test lets one
 * press go unanswered until the page leaves its busy state, then shows that a later press is still
 * answered.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ConfigurationTest extends AppTest {
	/** Side menu "configuration": broadcast discovery lists the gateway; save stores it, search connects, then the group searches devices. */
	@Test
	public void discoversSavesAndConnectsToGateway() throws Exception {
		openGateway(); // the saved gateway; discovery finds another
		ActivityController<HomeActivityGroup> controller = Robolectric.buildActivity(HomeActivityGroup.class).setup();
		HomeActivityGroup group = controller.get();
		gateway.setSoTimeout(10000);
		// The app's first link is to the saved gateway; it is kept so the test can see it closed
		// later.
		link = gateway.accept();
		link.setSoTimeout(10000);
		FileUtil netSet = new FileUtil(USER, "netSet.txt");
		// The test listens on UDP port 8005, where the page's question arrives, and opens a second
		// server one port above the saved one to act as the gateway found.
		try (DatagramSocket udp = new DatagramSocket(8005);
				ServerSocket found = new ServerSocket(gateway.getLocalPort() + 1, 5, InetAddress.getLoopbackAddress())) {
			udp.setSoTimeout(10000);
			tap(group.findViewById(R.id.configurationLay));
			ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
			ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, started.intent).setup().get();

			tap(config.findViewById(R.id.configurationIV));
			// A 64-byte buffer holds the question; receive waits up to 10 s.
			DatagramPacket question = new DatagramPacket(new byte[64], 64);
			udp.receive(question);
			assertEquals("what is your name?", new String(question.getData(), 0, question.getLength(), StandardCharsets.US_ASCII));
			// The answer, in the form server:IP:port;, goes back to the address the question came
			// from and is read into the list below.
			byte[] answer = ("server:127.0.0.1:" + found.getLocalPort() + ";").getBytes(StandardCharsets.US_ASCII);
			udp.send(new DatagramPacket(answer, answer.length, question.getSocketAddress()));

			ListView devs = config.findViewById(R.id.devsLV);
			// The list fills on the main looper once the answer has been parsed, so the test
			// polls.
			waitFor(() -> devs.getAdapter() != null);
			assertEquals(1, devs.getAdapter().getCount());
			// getView builds the row afresh, so its fields can be read without a layout pass.
			View row = devs.getAdapter().getView(0, null, devs);
			assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.devIPTV)).getText().toString());
			assertEquals("" + found.getLocalPort(), ((TextView) row.findViewById(R.id.devPortTV)).getText().toString());

			tap(row.findViewById(R.id.devSaveIV));
			assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
			assertEquals("127.0.0.1", netSet.readContentFromSDFile("innerIP_setting"));
			assertEquals("" + found.getLocalPort(), netSet.readContentFromSDFile("innerPort_setting"));

			tap(row.findViewById(R.id.devSearchIV));
			// A read of -1 means the app closed its first link, which shows the client is moving.
			assertEquals(-1, link.getInputStream().read()); // the client leaves the saved gateway
			link.close();
			// The client then connects to the found server, which becomes the link that readFrame
			// uses.
			found.setSoTimeout(10000);
			link = found.accept();
			link.setSoTimeout(10000);
			waitFor(config::isFinishing);
			assertEquals(4, shadowOf(config).getResultCode());
			// Robolectric does not pass the finished page's result to the group, so it is handed
			// over here with the same code.
			shadowOf(group).receiveResult(started.intent, 4, null);
			idle();
		}
		// result 4: the group starts the device search on the new connection
		assertEquals("8700000000000402076C", readFrame());
		assertTrue(HomeActivityGroup.searchMode);
		// Search mode is cleared some time after destroy, so the test polls for it.
		controller.destroy(); // stops the search
		waitFor(() -> !HomeActivityGroup.searchMode);
	}

	/** Nobody answers the broadcast: the page leaves "configuring", and a later press still hears an answer. */
	@Test
	public void silenceEndsConfiguringAndLaterAnswerIsHeard() throws Exception {
		// Started on its own, with no group and no gateway.
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View progress = config.findViewById(R.id.progressLay);
		// Nothing listens on 8005 yet, so no answer comes and the progress view must hide by
		// itself.
		tap(config.findViewById(R.id.configurationIV));
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
		// Only now is 8005 bound, so the second press's question is heard and answered with a
		// fixed address.
		try (DatagramSocket udp = new DatagramSocket(8005)) {
			udp.setSoTimeout(10000);
			tap(config.findViewById(R.id.configurationIV));
			DatagramPacket question = new DatagramPacket(new byte[64], 64);
			udp.receive(question);
			byte[] answer = "server:127.0.0.1:8000;".getBytes(StandardCharsets.US_ASCII);
			udp.send(new DatagramPacket(answer, answer.length, question.getSocketAddress()));
			ListView devs = config.findViewById(R.id.devsLV);
			// Exactly one row, so the silent first round left nothing behind.
			waitFor(() -> devs.getAdapter() != null && devs.getAdapter().getCount() == 1);
		}
	}
}
