// Stand-in for the KVM device's remote console service (tcp/443 of its own address, TLS and
// plain): speaks the console protocol described in nn.pp.rc.RFBProto, checks the login, sends a
// changing test picture (RGB565) as Raw and Hextile rectangles and logs the keys, pointer events,
// KVM port switches and other requests it receives.
// Connections opening with "e-RIC MSP P" get the drive redirection service (MspSession).
package standin.kvm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.io.ByteArrayInputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Usage: KvmConsoleStandIn ADDRESS [USER [PASSWORD [PORT]]]  (defaults ADMIN ADMIN 443).
 * Tests start it in-process: new KvmConsoleStandIn(addr, port, user, pw).start(), getLog(), stop().
 */
public class KvmConsoleStandIn implements Runnable {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;

    private final String address;
    private final int port;
    private final String user;
    private final String password;
    private final List<String> log = new ArrayList<String>();
    private final List<Session> sessions = new ArrayList<Session>();
    private ServerSocket server;
    private volatile boolean running;
    private static SSLContext sslContext;

    public KvmConsoleStandIn(String address, int port, String user, String password) {
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: KvmConsoleStandIn ADDRESS [USER [PASSWORD [PORT]]]");
            System.exit(2);
        }
        KvmConsoleStandIn s = new KvmConsoleStandIn(args[0], args.length > 3 ? Integer.parseInt(args[3]) : 443,
                args.length > 1 ? args[1] : "ADMIN", args.length > 2 ? args[2] : "ADMIN");
        s.start();
        s.log("listening on " + args[0] + ":" + s.port);
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        running = true;
        Thread t = new Thread(this, "kvm-standin-accept");
        t.start();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
        }
        synchronized (sessions) {
            for (Session s : sessions)
                s.close();
        }
    }

    /** Everything received so far, one line per event. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    void log(String s) {
        synchronized (log) {
            log.add(s);
        }
        System.out.println("kvm " + address + ": " + s);
        System.out.flush();
    }

    public void run() {
        while (running) {
            try {
                final Socket s = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "kvm-standin-session").start();
            } catch (IOException e) {
                if (running)
                    log("accept: " + e);
            }
        }
    }

    private void serve(Socket s) {
        Session session = null;
        try {
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first < 0)
                return;
            Socket sock = s;
            String kind = "plain";
            if (first == 0x16) { // TLS handshake record
                SSLSocket ssl = (SSLSocket) getSSLContext().getSocketFactory()
                        .createSocket(s, new ByteArrayInputStream(new byte[] { (byte) first }), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                sock = ssl;
                kind = "TLS";
                first = -1;
            }
            session = new Session(sock, first, kind);
            synchronized (sessions) {
                sessions.add(session);
            }
            session.run();
        } catch (Exception e) {
            log("session: " + e);
        } finally {
            if (session != null) {
                session.close();
                synchronized (sessions) {
                    sessions.remove(session);
                }
            }
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** TLS context with a self-signed key, made once. */
    static synchronized SSLContext getSSLContext() throws Exception {
        if (sslContext == null)
            sslContext = standin.viewer.SelfSignedKey.serverContext();
        return sslContext;
    }

    /** One console connection. */
    class Session {
        final Socket sock;
        final DataInputStream in;
        final DataOutputStream out;
        final String kind;
        final BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_USHORT_565_RGB);
        final short[] pixels = ((DataBufferUShort) picture.getRaster().getDataBuffer()).getData();
        final short[] sent = new short[WIDTH * HEIGHT];
        final List<String> screenLog = new ArrayList<String>();
        boolean hextile = false;
        boolean testMode = false;
        boolean fullPending = false;
        boolean incrementalPending = false;
        volatile boolean open = true;
        int frame = 0;
        int kvmPort = 1;
        int pointerX = -1, pointerY = -1;

        Session(Socket sock, int firstByte, String kind) throws IOException {
            this.sock = sock;
            this.kind = kind;
            InputStream raw = sock.getInputStream();
            if (firstByte >= 0)
                raw = new java.io.SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) firstByte }), raw);
            in = new DataInputStream(new BufferedInputStream(raw));
            out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
        }

        void close() {
            open = false;
            synchronized (this) {
                notifyAll();
            }
            try {
                sock.close();
            } catch (IOException e) {
            }
        }

        void run() throws Exception {
            byte[] init = new byte[19];
            in.readFully(init);
            String tag = new String(init, 0, 11, "ISO-8859-1");
            if (tag.equals("e-RIC MSP P")) { // drive redirection
                new MspSession(KvmConsoleStandIn.this, user, password, sock, in, out, kind).run();
                return;
            }
            if (!tag.equals("e-RIC RFB P")) {
                log("connection (" + kind + ") with unsupported protocol \"" + tag.trim() + "\" closed");
                return;
            }
            out.write("e-RIC RFB 01.16\n".getBytes("ISO-8859-1"));
            out.flush();
            byte[] cv = new byte[16];
            in.readFully(cv);
            String clientVersion = new String(cv, "ISO-8859-1").trim();

            boolean ok;
            String who;
            int type = in.readUnsignedByte();
            if (type == 0) {
                in.readUnsignedByte();
                int ul = in.readUnsignedShort();
                int pl = in.readUnsignedShort();
                byte[] u = new byte[ul];
                byte[] p = new byte[pl];
                in.readFully(u);
                in.readFully(p);
                who = new String(u, "UTF-8");
                ok = who.equals(user) && new String(p, "UTF-8").equals(password);
            } else if (type == 6) {
                byte[] challenge = new byte[64];
                new SecureRandom().nextBytes(challenge);
                out.write("RFB CHAL=".getBytes("ISO-8859-1"));
                out.write(challenge);
                out.flush();
                byte[] resp = new byte[41];
                in.readFully(resp);
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(challenge);
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest())
                    hex.append(String.format("%02X", b & 0xff));
                who = "(session id)";
                ok = new String(resp, 9, 32, "ISO-8859-1").equals(hex.toString());
            } else {
                log("bad login message " + type);
                return;
            }
            out.writeByte(128);
            out.writeByte(ok ? 1 : 0);
            out.writeByte(ok ? 0 : 5);
            out.flush();
            log("LOGIN " + who + " " + (ok ? "accepted" : "REJECTED") + " (" + kind + ", client " + clientVersion + ")");
            if (!ok)
                return;

            byte[] name = ("KVM stand-in " + address).getBytes("UTF-8");
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            out.writeShort(name.length);
            out.write(name);
            out.flush();

            draw();
            Thread sender = new Thread(new Runnable() {
                public void run() {
                    sendLoop();
                }
            }, "kvm-standin-sender");
            sender.setDaemon(true);
            sender.start();
            try {
                readLoop();
            } catch (IOException e) {
                log("session closed (" + e.getClass().getSimpleName() + ")");
            }
        }

        private String readText() throws IOException {
            byte[] b = new byte[in.readUnsignedShort()];
            in.readFully(b);
            return new String(b, "UTF-8");
        }

        private void event(String s) {
            log(s);
            synchronized (this) {
                screenLog.add(s);
                if (screenLog.size() > 12)
                    screenLog.remove(0);
            }
        }

        void readLoop() throws IOException {
            while (open) {
                int type = in.readUnsignedByte();
                switch (type) {
                case 0: {
                    byte[] pf = new byte[19];
                    in.readFully(pf);
                    log("PIXELFORMAT bpp=" + pf[3] + " depth=" + pf[4] + " bigEndian=" + pf[5] + " trueColour=" + pf[6]);
                    break;
                }
                case 2: {
                    in.readUnsignedByte();
                    int n = in.readUnsignedShort();
                    StringBuilder sb = new StringBuilder();
                    boolean hx = false;
                    for (int i = 0; i < n; i++) {
                        int e = in.readInt();
                        sb.append(' ').append(e);
                        if (e == 5)
                            hx = true;
                    }
                    synchronized (this) {
                        hextile = hx;
                    }
                    log("ENCODINGS" + sb);
                    break;
                }
                case 3: {
                    int inc = in.readUnsignedByte();
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    synchronized (this) {
                        if (inc == 0)
                            fullPending = true;
                        else
                            incrementalPending = true;
                        notifyAll();
                    }
                    break;
                }
                case 4: {
                    int down = in.readUnsignedByte();
                    int key = in.readUnsignedShort();
                    event("KEY " + (down != 0 ? "down" : "up") + " " + key + " (0x" + Integer.toHexString(key) + ")");
                    break;
                }
                case 5: {
                    int mask = in.readUnsignedByte();
                    int x = in.readUnsignedShort();
                    int y = in.readUnsignedShort();
                    synchronized (this) {
                        pointerX = x;
                        pointerY = y;
                    }
                    event("POINTER buttons=" + mask + " x=" + x + " y=" + y);
                    break;
                }
                case 128: {
                    in.readUnsignedByte();
                    int p = in.readUnsignedShort();
                    synchronized (this) {
                        kvmPort = p;
                    }
                    event("KVMPORT " + p);
                    sendText(129, "KVM port " + p + " selected");
                    break;
                }
                case 129:
                    event("MOUSESYNC");
                    break;
                case 130:
                    event("AUTOADJUST");
                    break;
                case 131: {
                    int id = in.readUnsignedByte();
                    int v = in.readUnsignedShort();
                    event("VIDEOSETTING " + id + " " + v);
                    break;
                }
                case 132:
                    event("VIDEOREFRESH");
                    break;
                case 133: {
                    int which = in.readUnsignedByte();
                    int on = in.readUnsignedByte();
                    event("MODE " + (which == 0 ? "monitor" : "exclusive") + " " + (on != 0 ? "on" : "off"));
                    break;
                }
                case 134: {
                    String s = readText();
                    event("CHAT " + s);
                    sendText(130, "device: " + s);
                    break;
                }
                case 135:
                    event("VIDEOTEST");
                    synchronized (this) {
                        testMode = true;
                        fullPending = true;
                        notifyAll();
                    }
                    break;
                case 136:
                    event("DVO " + readText());
                    break;
                case 137:
                    event("MOUSEMODE " + in.readUnsignedByte());
                    break;
                default:
                    throw new IOException("unknown client message " + type);
                }
            }
        }

        private void sendText(int type, String s) throws IOException {
            byte[] b = s.getBytes("UTF-8");
            synchronized (out) {
                out.writeByte(type);
                out.writeShort(b.length);
                out.write(b);
                out.flush();
            }
        }

        /** Answers update requests: a full one at once (Raw), an incremental one when the picture changed. */
        void sendLoop() {
            long nextDraw = 0;
            try {
                while (open) {
                    boolean full = false, test = false;
                    synchronized (this) {
                        long now = System.currentTimeMillis();
                        if (!fullPending && (!incrementalPending || now < nextDraw)) {
                            wait(fullPending || incrementalPending ? Math.max(1, nextDraw - now) : 500);
                            continue;
                        }
                        full = fullPending;
                        test = testMode;
                        fullPending = false;
                        incrementalPending = false;
                    }
                    if (!full)
                        nextDraw = System.currentTimeMillis() + 500;
                    draw();
                    synchronized (out) {
                        if (full)
                            sendFull();
                        else if (!sendChanged()) {
                            synchronized (this) {
                                incrementalPending = true;
                            }
                            continue;
                        }
                        if (test && full) {
                            out.writeByte(131);
                            out.flush();
                        }
                    }
                }
            } catch (Exception e) {
                if (open)
                    log("sender: " + e);
            }
        }

        /** Whole screen as Raw rectangles, 16 lines each. */
        private void sendFull() throws IOException {
            int n = (HEIGHT + 15) / 16;
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(n);
            for (int y = 0; y < HEIGHT; y += 16) {
                int h = Math.min(16, HEIGHT - y);
                rectHeader(0, y, WIDTH, h, 0);
                for (int i = y * WIDTH; i < (y + h) * WIDTH; i++)
                    out.writeShort(pixels[i]);
            }
            out.flush();
            System.arraycopy(pixels, 0, sent, 0, pixels.length);
        }

        /** Changed 16-line bands: Hextile when the client takes it, else Raw. */
        private boolean sendChanged() throws IOException {
            List<int[]> bands = new ArrayList<int[]>();
            for (int y = 0; y < HEIGHT; y += 16) {
                int h = Math.min(16, HEIGHT - y);
                int x0 = -1, x1 = -1;
                for (int ty = y; ty < y + h; ty++) {
                    int off = ty * WIDTH;
                    for (int x = 0; x < WIDTH; x++)
                        if (pixels[off + x] != sent[off + x]) {
                            if (x0 < 0 || x < x0)
                                x0 = x;
                            if (x > x1)
                                x1 = x;
                        }
                }
                if (x0 >= 0) {
                    x0 = x0 / 16 * 16;
                    x1 = Math.min(WIDTH, (x1 / 16 + 1) * 16);
                    bands.add(new int[] { x0, y, x1 - x0, h });
                }
            }
            if (bands.isEmpty())
                return false;
            boolean hx;
            synchronized (this) {
                hx = hextile;
            }
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(bands.size());
            for (int[] b : bands) {
                rectHeader(b[0], b[1], b[2], b[3], hx ? 5 : 0);
                if (hx)
                    writeHextile(b[0], b[1], b[2], b[3]);
                else
                    for (int ty = b[1]; ty < b[1] + b[3]; ty++)
                        for (int x = b[0]; x < b[0] + b[2]; x++)
                            out.writeShort(pixels[ty * WIDTH + x]);
                for (int ty = b[1]; ty < b[1] + b[3]; ty++)
                    System.arraycopy(pixels, ty * WIDTH + b[0], sent, ty * WIDTH + b[0], b[2]);
            }
            out.flush();
            return true;
        }

        private void rectHeader(int x, int y, int w, int h, int enc) throws IOException {
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(w);
            out.writeShort(h);
            out.writeInt(enc);
        }

        /** Hextile: one colour tiles as background only, few colours as coloured subrectangles
         *  (runs within a line), the rest raw. */
        private void writeHextile(int x, int y, int w, int h) throws IOException {
            for (int ty = y; ty < y + h; ty += 16) {
                for (int tx = x; tx < x + w; tx += 16) {
                    int tw = Math.min(16, x + w - tx), th = Math.min(16, y + h - ty);
                    short bg = pixels[ty * WIDTH + tx];
                    List<int[]> runs = new ArrayList<int[]>();
                    for (int j = 0; j < th; j++) {
                        int off = (ty + j) * WIDTH + tx;
                        int i = 0;
                        while (i < tw) {
                            short c = pixels[off + i];
                            int k = i + 1;
                            while (k < tw && pixels[off + k] == c)
                                k++;
                            if (c != bg)
                                runs.add(new int[] { c, i, j, k - i });
                            i = k;
                        }
                    }
                    if (runs.isEmpty()) {
                        out.writeByte(2);
                        out.writeShort(bg);
                    } else if (runs.size() <= 255 && 4 + 4 * runs.size() < 2 * tw * th) {
                        out.writeByte(2 | 8 | 16);
                        out.writeShort(bg);
                        out.writeByte(runs.size());
                        for (int[] r : runs) {
                            out.writeShort(r[0]);
                            out.writeByte(r[1] << 4 | r[2]);
                            out.writeByte((r[3] - 1) << 4);
                        }
                    } else {
                        out.writeByte(1);
                        for (int j = 0; j < th; j++)
                            for (int i = 0; i < tw; i++)
                                out.writeShort(pixels[(ty + j) * WIDTH + tx + i]);
                    }
                }
            }
        }

        /** The test picture: title, clock, a moving square, the last events; colour bars in test mode. */
        synchronized void draw() {
            Graphics2D g = picture.createGraphics();
            if (testMode) {
                for (int i = 0; i < 8; i++) {
                    g.setColor(new Color((i & 4) != 0 ? 255 : 0, (i & 2) != 0 ? 255 : 0, (i & 1) != 0 ? 255 : 0));
                    g.fillRect(i * WIDTH / 8, 0, WIDTH / 8 + 1, HEIGHT);
                }
                g.dispose();
                return;
            }
            frame++;
            g.setColor(new Color(0, 0, 96));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            for (int i = 0; i < 8; i++) {
                g.setColor(new Color((i & 4) != 0 ? 255 : 0, (i & 2) != 0 ? 255 : 0, (i & 1) != 0 ? 255 : 0));
                g.fillRect(i * WIDTH / 8, 0, WIDTH / 8 + 1, 40);
            }
            g.setColor(Color.white);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
            g.drawString("KVM stand-in " + address + "   port " + kvmPort, 20, 80);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
            g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()) + "   frame " + frame
                    + "   session " + kind, 20, 110);
            int bx = 20 + (frame * 20) % (WIDTH - 100);
            g.setColor(Color.orange);
            g.fillRect(bx, 130, 60, 60);
            g.setColor(Color.white);
            g.drawString("last events:", 20, 230);
            for (int i = 0; i < screenLog.size(); i++)
                g.drawString(screenLog.get(i), 20, 255 + 22 * i);
            if (pointerX >= 0) {
                g.setColor(Color.green);
                g.setStroke(new BasicStroke(2));
                g.drawLine(pointerX - 10, pointerY, pointerX + 10, pointerY);
                g.drawLine(pointerX, pointerY - 10, pointerX, pointerY + 10);
            }
            g.dispose();
        }
    }
}
