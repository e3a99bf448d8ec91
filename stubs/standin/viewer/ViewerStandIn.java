// Stand-in for an AMI-based BMC's KVM service: the video (tcp/5901, plain) and keyboard/mouse (tcp/5900, TLS) sockets the viewer com.fennolio.kvm.jviewer connects to.
package standin.viewer;

import standin.BMCStandIn;
import standin.BMCState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * The viewer stand-in: one KVM session at a time on its own loopback address, in the protocol
 * described in com.fennolio.kvm.jviewer.communication.Client.
 * <pre>
 * java -cp CLASSPATH standin.viewer.ViewerStandIn --ip 127.0.0.9 [--log FILE] --bmc BMC-STAND-IN-OPTIONS...
 * </pre>
 * --bmc starts the BMC stand-in (standin.BMCStandIn, given the rest of the command line) in the same
 * process: the token a viewer sends must be one that this device's BMC handed out, and the mouse mode
 * pushed is the one set over IPMI (the device's BMCState).
 * The device's virtual media (standin.media.MediaStandIn, tcp/5120 and tcp/5123) run on the same address.
 * <p>
 * A session: approval (0x0E, status 0; status 1 while another session runs) on the video socket,
 * the TLS handshake and approval on the keyboard/mouse socket, the login packet checked against the
 * token (wrong: stop session 0x09 status 5 and close), the mouse mode (0x0A) pushed on the
 * keyboard/mouse socket, then 1024x768 frames of 15-bit raw tiles (64x64, only the changed ones,
 * all after a refresh) five times a second, and a keep-alive request every 10 s. The screen shows
 * what was typed and where the mouse is. Every packet received is logged.
 */
public class ViewerStandIn {
	public static final int VIDEO_PORT = 5901;
	public static final int HID_PORT = 5900;
	static final int WIDTH = 1024;
	static final int HEIGHT = 768;
	static final int TILE = 64;
	static final int MAX_FRAGMENT = 60000;

	private final String ip;
	private final PrintStream log;
	private final ServerSocket videoServer;
	private final SSLServerSocket hidServer;
	private volatile Session current;

	public ViewerStandIn(String ip, PrintStream log) throws Exception {
		this.ip = ip;
		this.log = log;
		InetAddress addr = InetAddress.getByName(ip);
		videoServer = new ServerSocket();
		videoServer.setReuseAddress(true);
		videoServer.bind(new InetSocketAddress(addr, VIDEO_PORT));
		hidServer = (SSLServerSocket) SelfSignedKey.serverContext().getServerSocketFactory().createServerSocket();
		hidServer.setReuseAddress(true);
		// TLS 1.2, as the devices of the viewer's time: PreLoginPktReader keeps its selector's
		// selected keys, so a TLS 1.3 session ticket arriving before the approval reads as a time-out.
		hidServer.setEnabledProtocols(new String[] { "TLSv1.2" });
		hidServer.bind(new InetSocketAddress(addr, HID_PORT));
	}

	/** Accepts viewers until the process ends. */
	public void serve() {
		log("listening on " + ip + ": video tcp/" + VIDEO_PORT + ", keyboard/mouse tcp/" + HID_PORT + " (TLS)");
		while (true) {
			try {
				Socket s = videoServer.accept();
				s.setTcpNoDelay(true);
				if (current != null) {
					log("video connection from " + s.getRemoteSocketAddress() + " refused: a session is running");
					s.getOutputStream().write(header(0x0E, 0, 1));
					s.close();
					continue;
				}
				current = new Session(s);
				new Thread(current, "kvm-session").start();
			} catch (IOException e) {
				log("accept failed: " + e);
			}
		}
	}

	synchronized void log(String s) {
		log.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
		log.flush();
	}

	static byte[] header(int type, int size, int status) {
		ByteBuffer b = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) type).putInt(size).putShort((short) status);
		return b.array();
	}

	static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++)
			sb.append(String.format("%02X", b[i] & 0xFF)).append(i + 1 < off + len ? " " : "");
		return sb.toString();
	}

	/** One viewer session: its two sockets, the screen and the threads that feed them. */
	class Session implements Runnable {
		private final Socket video;
		private SSLSocket hid;
		private OutputStream videoOut;
		private final Screen screen = new Screen();
		private volatile boolean running = true;
		private volatile boolean paused;
		private volatile boolean fullFrame = true;

		Session(Socket video) {
			this.video = video;
		}

		public void run() {
			try {
				log("video connection from " + video.getRemoteSocketAddress() + ": approved");
				videoOut = video.getOutputStream();
				sendVideo(header(0x0E, 0, 0));

				hidServer.setSoTimeout(30000);
				hid = (SSLSocket) hidServer.accept();
				hid.setTcpNoDelay(true);
				hid.startHandshake();
				log("keyboard/mouse connection (" + hid.getSession().getProtocol() + "): approved");
				sendHid(header(0x0E, 0, 0));

				DataInputStream in = new DataInputStream(video.getInputStream());
				byte[] hdr = new byte[7];
				in.readFully(hdr);
				ByteBuffer h = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
				int type = h.get() & 0xFF;
				int size = h.getInt();
				byte[] body = new byte[size];
				in.readFully(body);
				String sent = null;
				if (type == 0x0C && size >= 1) {
					int end = 1;
					while (end < size && body[end] != 0)
						end++;
					sent = new String(body, 1, end - 1, StandardCharsets.US_ASCII);
				}
				BMCState device = BMCStandIn.device(ip);
				if (sent == null || device == null || !device.kvmTokens.contains(sent)) {
					log(type == 0x0C ? "login with token '" + sent + "': wrong token, session stopped (status 5)"
							: "login packet type " + Integer.toHexString(type) + " without a token: session stopped (status 5)");
					sendVideo(header(0x09, 0, 5));
					return;
				}
				byte mode = device.mouseMode;
				log("login with the right token; mouse mode " + (mode == 2 ? "absolute" : "relative") + " pushed");
				screen.mouseMode = mode;
				ByteBuffer mm = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
				mm.put(header(0x0A, 1, 0)).put(mode);
				sendHid(mm.array());

				Thread hidReader = new Thread(this::readHid, "kvm-hid");
				hidReader.start();
				Thread frames = new Thread(this::sendFrames, "kvm-frames");
				frames.start();
				readVideo(in);
			} catch (EOFException e) {
				log("viewer closed the connection");
			} catch (Exception e) {
				log("session ended: " + e);
			} finally {
				running = false;
				close(video);
				close(hid);
				current = null;
				log("session closed");
			}
		}

		private void readVideo(DataInputStream in) throws IOException {
			byte[] hdr = new byte[7];
			while (running) {
				in.readFully(hdr);
				ByteBuffer h = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
				int type = h.get() & 0xFF;
				int size = h.getInt();
				byte[] body = new byte[Math.max(0, size)];
				in.readFully(body);
				switch (type) {
				case 0x05:
					log("video: refresh");
					fullFrame = true;
					break;
				case 0x06:
					log("video: pause");
					paused = true;
					break;
				case 0x07:
					log("video: resume");
					paused = false;
					fullFrame = true;
					break;
				case 0x0B:
					log("video: colour mode " + (size > 0 ? body[0] : -1) + " requested (stays 15-bit)");
					break;
				case 0x22:
					log("video: keep-alive answer");
					break;
				default:
					log("video: packet type " + Integer.toHexString(type) + " [" + hex(body, 0, body.length) + "]");
				}
			}
		}

		private void readHid() {
			try {
				DataInputStream in = new DataInputStream(hid.getInputStream());
				byte[] hdr = new byte[7];
				while (running) {
					in.readFully(hdr);
					ByteBuffer h = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
					int type = h.get() & 0xFF;
					int size = h.getInt();
					byte[] body = new byte[Math.max(0, size)];
					in.readFully(body);
					if (type == 0x04 && size == 8) {
						log("keyboard report [" + hex(body, 0, 8) + "]" + screen.keyboard(body));
					} else if (type == 0x04 && size == 6) {
						ByteBuffer m = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
						byte mode = m.get();
						byte buttons = m.get();
						short x = m.getShort();
						short y = m.getShort();
						log("mouse report mode " + mode + " buttons " + buttons + " x " + x + " y " + y);
						screen.mouse(mode, buttons, x, y);
					} else if (type == 0x0F && size == 2) {
						log("keyboard LED sync: id " + body[0] + " LEDs " + Integer.toBinaryString(body[1] & 7)
								+ " (bit 0 Num, 1 Caps, 2 Scroll)");
						screen.leds = body[1];
					} else {
						log("keyboard/mouse packet type " + Integer.toHexString(type) + " [" + hex(body, 0, body.length) + "]");
					}
				}
			} catch (IOException e) {
				if (running)
					log("keyboard/mouse connection ended: " + e);
			}
			running = false;
			close(video);
		}

		private void sendFrames() {
			int ticks = 0;
			try {
				while (running) {
					if (!paused) {
						byte[] frame = screen.frame(fullFrame);
						fullFrame = false;
						if (frame != null)
							sendFrame(frame);
					}
					if (++ticks % 50 == 0)
						sendVideo(header(0x21, 0, 0));
					Thread.sleep(200);
				}
			} catch (Exception e) {
				if (running)
					log("frame sender stopped: " + e);
			}
		}

		private void sendFrame(byte[] frame) throws IOException {
			int fragments = (frame.length + MAX_FRAGMENT - 1) / MAX_FRAGMENT;
			for (int i = 0; i < fragments; i++) {
				int off = i * MAX_FRAGMENT;
				int len = Math.min(MAX_FRAGMENT, frame.length - off);
				ByteBuffer p = ByteBuffer.allocate(7 + 2 + len).order(ByteOrder.LITTLE_ENDIAN);
				p.put(header(0x03, 2 + len, 0));
				p.putShort((short) (i | (i == fragments - 1 ? 0x8000 : 0)));
				p.put(frame, off, len);
				sendVideo(p.array());
			}
		}

		private void sendVideo(byte[] b) throws IOException {
			synchronized (video) {
				videoOut.write(b);
				videoOut.flush();
			}
		}

		private void sendHid(byte[] b) throws IOException {
			OutputStream out = hid.getOutputStream();
			out.write(b);
			out.flush();
		}

		private void close(Socket s) {
			try {
				if (s != null)
					s.close();
			} catch (IOException ignore) {
			}
		}
	}

	/** The host's screen: what was typed, the mouse, a moving block; encoded as changed tiles. */
	class Screen {
		private final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_USHORT_555_RGB);
		private final short[] pixels = ((DataBufferUShort) image.getRaster().getDataBuffer()).getData();
		private short[] sent;
		private final StringBuilder typed = new StringBuilder();
		private byte[] lastKeys = new byte[6];
		volatile byte mouseMode;
		volatile byte leds;
		private int mouseX = WIDTH / 2;
		private int mouseY = HEIGHT / 2;
		private int buttons;
		private int tick;

		synchronized String keyboard(byte[] r) {
			int mods = r[0] & 0xFF;
			boolean shift = (mods & 0x22) != 0;
			StringBuilder pressed = new StringBuilder();
			for (int i = 2; i < 8; i++) {
				int usage = r[i] & 0xFF;
				if (usage == 0 || contains(lastKeys, r[i]))
					continue;
				String c = text(usage, shift);
				pressed.append(" press ").append(c == null ? "usage " + Integer.toHexString(usage) : "'" + c + "'");
				if (usage == 0x2A && typed.length() > 0)
					typed.setLength(typed.length() - 1);
				else if (c != null && c.length() == 1)
					typed.append(c);
				else if (c != null)
					typed.append('[').append(c).append(']');
			}
			lastKeys = Arrays.copyOfRange(r, 2, 8);
			return (mods != 0 ? " modifiers " + Integer.toBinaryString(mods) : "") + pressed;
		}

		private boolean contains(byte[] keys, byte k) {
			for (byte b : keys)
				if (b == k)
					return true;
			return false;
		}

		private String text(int usage, boolean shift) {
			if (usage >= 0x04 && usage <= 0x1D) {
				char c = (char) ('a' + usage - 0x04);
				return String.valueOf(shift ? Character.toUpperCase(c) : c);
			}
			if (usage >= 0x1E && usage <= 0x27)
				return String.valueOf((shift ? "!@#$%^&*()" : "1234567890").charAt(usage - 0x1E));
			switch (usage) {
			case 0x28: return "Enter";
			case 0x29: return "Esc";
			case 0x2A: return "Backspace";
			case 0x2B: return "Tab";
			case 0x2C: return " ";
			case 0x2D: return shift ? "_" : "-";
			case 0x2E: return shift ? "+" : "=";
			case 0x36: return shift ? "<" : ",";
			case 0x37: return shift ? ">" : ".";
			case 0x38: return shift ? "?" : "/";
			case 0x3A: return "F1";
			case 0x46: return "PrintScreen";
			case 0x48: return "Pause";
			case 0x4C: return "Delete";
			default: return null;
			}
		}

		synchronized void mouse(byte mode, byte b, short x, short y) {
			buttons = b;
			if (mode == 2) {
				mouseX = x * (WIDTH - 1) / 32767;
				mouseY = y * (HEIGHT - 1) / 32767;
			} else {
				mouseX = Math.max(0, Math.min(WIDTH - 1, mouseX + x));
				mouseY = Math.max(0, Math.min(HEIGHT - 1, mouseY + y));
			}
		}

		/** @return the frame (header and changed tiles), or null when nothing changed */
		synchronized byte[] frame(boolean full) {
			draw();
			ByteBuffer tiles = ByteBuffer.allocate(WIDTH * HEIGHT * 2 + (WIDTH / TILE) * (HEIGHT / TILE) * 16).order(ByteOrder.LITTLE_ENDIAN);
			for (int ty = 0; ty < HEIGHT; ty += TILE) {
				for (int tx = 0; tx < WIDTH; tx += TILE) {
					if (!full && sent != null && same(tx, ty))
						continue;
					tiles.putShort((short) tx).putShort((short) ty).putShort((short) TILE).putShort((short) TILE);
					tiles.putInt(0).putInt(TILE * TILE * 2);
					for (int row = ty; row < ty + TILE; row++)
						for (int col = tx; col < tx + TILE; col++)
							tiles.putShort(pixels[row * WIDTH + col]);
				}
			}
			sent = pixels.clone();
			if (tiles.position() == 0)
				return null;
			ByteBuffer frame = ByteBuffer.allocate(9 + tiles.position()).order(ByteOrder.LITTLE_ENDIAN);
			frame.putInt(tiles.position()).putShort((short) WIDTH).putShort((short) HEIGHT).put((byte) 8);
			frame.put(tiles.array(), 0, tiles.position());
			return frame.array();
		}

		private boolean same(int tx, int ty) {
			for (int row = ty; row < ty + TILE; row++) {
				int i = row * WIDTH + tx;
				if (!Arrays.equals(pixels, i, i + TILE, sent, i, i + TILE))
					return false;
			}
			return true;
		}

		private void draw() {
			tick++;
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0, 40, 100));
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
			g.drawString("KVM stand-in " + ip, 40, 60);
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
			g.drawString("mouse mode: " + (mouseMode == 2 ? "absolute" : mouseMode == 1 ? "relative" : "?") + "   LEDs: "
					+ Integer.toBinaryString(leds & 7), 40, 100);
			g.drawString("mouse: " + mouseX + "," + mouseY + "  buttons: " + buttons, 40, 130);
			String t = typed.toString();
			int line = 0;
			for (int i = 0; i < t.length() && line < 12; i += 80, line++)
				g.drawString((line == 0 ? "typed: " : "       ") + t.substring(i, Math.min(t.length(), i + 80)), 40, 180 + 26 * line);
			g.setColor(Color.ORANGE);
			g.fillRect(40 + (tick * 8) % (WIDTH - 120), HEIGHT - 100, 40, 40);
			g.setColor(Color.YELLOW);
			g.drawLine(mouseX - 8, mouseY, mouseX + 8, mouseY);
			g.drawLine(mouseX, mouseY - 8, mouseX, mouseY + 8);
			g.dispose();
		}
	}

	public static void main(String[] args) throws Exception {
		String ip = "127.0.0.9";
		PrintStream log = System.out;
		String[] bmcArgs = null;
		for (int i = 0; i < args.length && bmcArgs == null; i++) {
			if (args[i].equals("--bmc")) {
				bmcArgs = Arrays.copyOfRange(args, i + 1, args.length);
			} else if (args[i].equals("--ip") && i + 1 < args.length) {
				ip = args[++i];
			} else if (args[i].equals("--log") && i + 1 < args.length) {
				log = new PrintStream(new FileOutputStream(args[++i], true), true, "UTF-8");
			} else {
				break;
			}
		}
		if (bmcArgs == null) {
			System.err.println("usage: ViewerStandIn --ip IP [--log FILE] --bmc BMC-OPTIONS...");
			System.exit(2);
		}
		final String[] bmc = bmcArgs;
		new Thread(() -> BMCStandIn.main(bmc), "bmc").start();
		new standin.media.MediaStandIn(ip, log).start(); // the device's virtual media too (tcp/5120, tcp/5123)
		new ViewerStandIn(ip, log).serve();
	}
}
