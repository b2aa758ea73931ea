// Stand-in for the home gateway (a device): a TCP server on 127.0.0.1 (port: argument, property
// gateway.port, default 8000) holding a house read from stubs/gateway-house.txt (property gateway.house):
// lines "roomCode deviceCode state" (hex codes of R.array.location_name/device_name; state 0100 on,
// 0200 off, or a sensor reading VV00; '#' starts a comment).
// Frames: STX + 20 hex chars + ETX, checksum = low byte of 0x1000000 minus the sum of the nine bytes
// before it; frames with a wrong checksum are ignored.
// B41E00 rr 00 01 7000 07: one report per device of room rr (same layout, state at [12,16)), to the asker.
// B41E00 rr dd 01 0100/0200/A500 07: sets the state and reports it to every client.
// B41E00 999999 aa zz 07: zone zz (01-08) armed (aa 01) or disarmed (aa 00) -> B42D00999999 aa zz 07;
// mode frames (zz 00): 00 disarms every zone not disarmed (one report each), other modes report nothing.
// A line "alarm N" on standard input (or alarm(N)) sends B42D00999999 02 0N 07 to every client.
// UDP port 8005: "what is your name?" is answered with "server:127.0.0.1:<port>;".
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gateway {

	private final Map<String, Map<String, String>> house = new LinkedHashMap<String, Map<String, String>>();
	private final String[] zones = new String[9];
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private ServerSocket server;
	private DatagramSocket udp;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gateway.port", 8000);
		Gateway gateway = start(port);
		System.out.println("gateway on 127.0.0.1:" + port + ", udp 8005; type: alarm N");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().matches("alarm [1-8]")) {
				gateway.alarm(Integer.parseInt(line.trim().substring(6)));
			}
		}
		Thread.sleep(Long.MAX_VALUE);
	}

	public static Gateway start(int port) throws IOException {
		final Gateway g = new Gateway();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("gateway.house", "stubs/gateway-house.txt")), StandardCharsets.UTF_8)) {
			String[] w = line.replaceAll("#.*", "").trim().toUpperCase().split("\\s+");
			if (w.length == 3) {
				if (!g.house.containsKey(w[0])) {
					g.house.put(w[0], new LinkedHashMap<String, String>());
				}
				g.house.get(w[0]).put(w[1], w[2]);
			}
		}
		Arrays.fill(g.zones, "00");
		g.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		g.udp = new DatagramSocket(8005);
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = g.server.accept();
						g.clients.add(s);
						daemon(new Runnable() {
							public void run() {
								g.serve(s);
							}
						});
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				byte[] buf = new byte[256];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						g.udp.receive(p);
						if (new String(buf, 0, p.getLength()).trim().equals("what is your name?")) {
							byte[] answer = ("server:127.0.0.1:" + g.server.getLocalPort() + ";").getBytes();
							g.udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return g;
	}

	public void stop() throws IOException {
		server.close();
		udp.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	public synchronized void alarm(int zone) {
		zones[zone] = "02";
		send(clients, frame("B42D00999999" + "02" + String.format("%02X", zone) + "07"));
	}

	private void serve(Socket s) {
		try {
			InputStreamReader in = new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII);
			StringBuilder buf = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c == 2) {
					buf.setLength(0);
				} else if (c == 3) {
					handle(s, buf.toString().toUpperCase());
					buf.setLength(0);
				} else {
					buf.append((char) c);
				}
			}
		} catch (IOException e) {
			// client gone
		}
		clients.remove(s);
	}

	private synchronized void handle(Socket s, String code) {
		if (!code.matches("[0-9A-F]{20}") || !checkSum(code.substring(0, 18)).equals(code.substring(18))) {
			return;
		}
		String action = code.substring(12, 16);
		if (code.startsWith("B41E00999999")) {
			String mode = code.substring(12, 14);
			int zone = Integer.parseInt(code.substring(14, 16), 16);
			StringBuilder out = new StringBuilder();
			if (zone >= 1 && zone <= 8 && (mode.equals("00") || mode.equals("01"))) {
				zones[zone] = mode;
				out.append(frame("B42D00999999" + code.substring(12, 16) + "07"));
			} else if (zone == 0 && mode.equals("00")) {
				for (int i = 1; i <= 8; i++) {
					if (!zones[i].equals("00")) {
						zones[i] = "00";
						out.append(frame("B42D00999999" + "00" + String.format("%02X", i) + "07"));
					}
				}
			}
			send(clients, out.toString());
		} else if (code.startsWith("B41E00")) {
			Map<String, String> room = house.get(code.substring(6, 8));
			String dev = code.substring(8, 10);
			if (room == null) {
				return;
			}
			if (dev.equals("00") && action.equals("7000")) {
				StringBuilder out = new StringBuilder();
				for (Map.Entry<String, String> d : room.entrySet()) {
					out.append(report(code.substring(6, 8), d.getKey(), d.getValue()));
				}
				send(Arrays.asList(s), out.toString());
			} else if (room.containsKey(dev) && (action.equals("0100") || action.equals("0200") || action.equals("A500"))) {
				room.put(dev, action);
				send(clients, report(code.substring(6, 8), dev, action));
			}
		}
	}

	private static String report(String room, String dev, String state) {
		return frame("B41E00" + room + dev + "01" + state + "07");
	}

	private static String frame(String code) {
		return (char) 2 + code + checkSum(code) + (char) 3;
	}

	private static String checkSum(String code) {
		int sum = 0;
		for (int i = 0; i < code.length(); i += 2) {
			sum += Integer.parseInt(code.substring(i, i + 2), 16);
		}
		return String.format("%02X", (0x1000000 - sum) & 0xFF);
	}

	private void send(List<Socket> to, String frames) {
		if (frames.isEmpty()) {
			return;
		}
		for (Socket s : to) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(frames.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				clients.remove(s);
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
