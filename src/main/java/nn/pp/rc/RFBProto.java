package nn.pp.rc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.text.MessageFormat;

/**
 * Console protocol to the KVM device. The device code fixes only the pixel format and the rectangle
 * encodings (TrueColorRFBRenderer); the rest is this project's own plain design, big-endian
 * throughout, shaped like the MSP protocol of drive redirection so one device port serves both:
 * <pre>
 * transport  as MSPProto: TLS to sslPort unless noTrialAndError, else/then TCP to primaryPort,
 *            then an HTTP CONNECT tunnel when useProxy.
 * C->S  19 bytes  "e-RIC RFB P" padded with zeros
 * S->C  16 bytes  "e-RIC RFB NN.NN\n"         server version
 * C->S  16 bytes  "e-RIC RFB NN.NN\n"         client version (PROTOCOL_VERSION, e.g. 01.16)
 * C->S  login     u8 0, u8 0, u16 ulen, u16 plen, user, password (UTF-8)
 *       or, without user name, u8 6; S->C 73 bytes (9-byte prefix, 64-byte challenge);
 *       C->S "RFB RESP=" + 32 hex chars of MD5(challenge + connectId)
 * S->C  3 bytes   u8 128, u8 ack, u8 reason   ok when ack != 0 and reason == 0; reasons as MSP
 *                 (1 not available, 2 already connected, 5 authentication failed, 6 no permission)
 * S->C  init      u16 width, u16 height, u16 nlen, name (UTF-8)
 *
 * client messages (u8 type first)
 *   0  SetPixelFormat  3 pad, u8 bpp, depth, bigEndian, trueColour, u16 rMax gMax bMax,
 *                      u8 rShift gShift bShift, 3 pad
 *   2  SetEncodings    u8 pad, u16 n, s32 encoding[n]      (preferred first)
 *   3  UpdateRequest   u8 incremental, u16 x, y, w, h
 *   4  Key             u8 down, u16 key number (nn.pp.rckbd.KeyTranslator)
 *   5  Pointer         u8 button mask (1 left, 2 middle, 4 right, 8/16 wheel), u16 x, y
 * 128  KvmPort         u8 pad, u16 port
 * 129  MouseSync
 * 130  AutoAdjust      (video)
 * 131  VideoSetting    u8 id (0 brightness, 1 contrast, 2 clock, 3 phase), u16 value
 * 132  VideoRefresh
 * 133  Mode            u8 which (0 monitor only, 1 exclusive access), u8 on
 * 134  Chat            u16 len, text (UTF-8)
 * 135  VideoTest       the device shows its test picture (eight colour bars) and answers 131
 * 136  DVOString       u16 len, text: the video test result reported back
 * 137  MouseMode       u8 mode (0 absolute, 1 relative)
 *
 * server messages
 *   0  FramebufferUpdate  u8 pad, u16 n, n x (u16 x, y, w, h, s32 encoding, data)
 *   2  Bell
 * 128  Resize          u16 width, height
 * 129  Status          u16 len, text
 * 130  Chat            u16 len, text
 * 131  VideoTestShown  (the test picture has been sent completely)
 * 132  Quit            u8 reason
 *
 * encodings  0 Raw, 1 CopyRect, 5 Hextile, 7 Tight, 16 RawVSC, 17 Raw little-endian,
 *            18 TightCached, 32 LRLE with the colour configuration in bits 12-15
 * </pre>
 */
public class RFBProto extends ErlaConnector
{
    /**
     * Sent padded with zeros to 19 bytes.
     */
    static final String protoInitMsg = "e-RIC RFB P";

    static final int C_SET_PIXEL_FORMAT = 0;
    static final int C_SET_ENCODINGS = 2;
    static final int C_UPDATE_REQUEST = 3;
    static final int C_KEY = 4;
    static final int C_POINTER = 5;
    static final int C_KVM_PORT = 128;
    static final int C_MOUSE_SYNC = 129;
    static final int C_AUTO_ADJUST = 130;
    static final int C_VIDEO_SETTING = 131;
    static final int C_VIDEO_REFRESH = 132;
    static final int C_MODE = 133;
    static final int C_CHAT = 134;
    static final int C_VIDEO_TEST = 135;
    static final int C_DVO_STRING = 136;
    static final int C_MOUSE_MODE = 137;

    static final int S_FRAMEBUFFER_UPDATE = 0;
    static final int S_BELL = 2;
    static final int S_RESIZE = 128;
    static final int S_STATUS = 129;
    static final int S_CHAT = 130;
    static final int S_VIDEO_TEST_SHOWN = 131;
    static final int S_QUIT = 132;

    static final int ENC_RAW = 0;
    static final int ENC_COPYRECT = 1;
    static final int ENC_HEXTILE = 5;
    static final int ENC_TIGHT = 7;
    static final int ENC_RAWVSC = 16;
    static final int ENC_RAW_LE = 17;
    static final int ENC_TIGHT_CACHED = 18;
    static final int ENC_LRLE = 32;

    static final int RESP_AUTH_FAILED = 5;

    /** Counts what the renderers decode (tiles and subrectangles). */
    static class Monitor
    {
        /**
         * Read and cleared from other threads, so both methods synchronize.
         */
        long counter;

        synchronized void increaseCounters(int n)
        {
            counter += n;
        }

        synchronized long getAndReset()
        {
            long c = counter;
            counter = 0;
            return c;
        }
    }

    /**
     * Public because RCCanvasPanel reads message headers from it directly.
     */
    public DataInputStream is_rect;
    Monitor min = new Monitor();

    private DataOutputStream os;
    private Socket sock;
    private String version;
    private boolean connected = false;

    int fbWidth;
    int fbHeight;
    String desktopName;

    RFBProto(RFBProfile profile, PrintStream logger, String version)
    {
        super(profile, logger, "RFB");
        // Only a 5-character version such as 01.16 fits the 16-byte version reply. Anything else
        // falls back to 01.16.
        this.version = (version == null || version.length() != 5) ? "01.16" : version;
    }

    /**
     * Connects and runs the handshake and login; afterwards the framebuffer size is known.
     */
    void open() throws IOException
    {
        logger.println(MessageFormat.format(T.__("Connecting Remote Console to {0}"), profile.remoteHost));
        // TLS is tried first unless noTrialAndError is set. sslRequired forces TLS and skips the
        // plain and proxy attempts.
        if (profile.sslRequired || !profile.noTrialAndError)
            sock = connectSSL(profile.remoteHost, profile.sslPort);
        if (sock == null && !profile.sslRequired)
            sock = connect(profile.remoteHost, profile.primaryPort);
        if (sock == null && !profile.sslRequired && profile.useProxy)
            sock = connectProxy(profile.proxyHost, profile.proxyPort, profile.remoteHost, profile.primaryPort);
        if (sock == null)
            throw new IOException(sockerr + " (" + T.__("no connect options left") + ")");
        // Set before the handshake, so close() also closes the socket when the handshake fails.
        connected = true;
        os = new DataOutputStream(sock.getOutputStream());
        is_rect = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 32768));

        // client init
        byte[] init = new byte[19];
        // The remaining bytes stay zero as padding.
        System.arraycopy(protoInitMsg.getBytes("ISO-8859-1"), 0, init, 0, protoInitMsg.length());
        os.write(init);
        os.flush();

        // server version
        byte[] b = new byte[16];
        is_rect.readFully(b);
        String sv = new String(b, "ISO-8859-1");
        // Checks the 16-byte form: the prefix, a dot at index 12 and a newline at index 15.
        if (!sv.startsWith("e-RIC RFB ") || b[15] != '\n' || b[12] != '.')
            throw new IOException(MessageFormat.format(T.__("Host {0} hasn't a valid server version"), profile.remoteHost));
        logger.println("RFB: " + T.__("server version") + " " + sv.substring(10, 15));
        // Not flushed here. The login that follows flushes both.
        os.write(("e-RIC RFB " + version + "\n").getBytes("ISO-8859-1"));

        // login
        if (profile.username != null && profile.password != null)
        {
            // Password login is used only when both user name and password are set.
            byte[] u = profile.username.getBytes("UTF-8");
            byte[] p = profile.password.getBytes("UTF-8");
            os.writeByte(0);
            os.writeByte(0);
            os.writeShort(u.length);
            os.writeShort(p.length);
            os.write(u);
            os.write(p);
            os.flush();
        }
        else
        {
            // Without credentials, u8 6 asks for a challenge. The 73-byte reply holds the 64-byte
            // challenge at offset 9.
            os.writeByte(6);
            os.flush();
            byte[] msg = new byte[73];
            byte[] challenge = new byte[64];
            // 9 bytes of "RFB RESP=" plus 32 hex characters, which getChallengeResponse fills in
            // from offset 9.
            byte[] response = new byte[41];
            is_rect.readFully(msg);
            System.arraycopy(msg, 9, challenge, 0, 64);
            System.arraycopy("RFB RESP=".getBytes("ISO-8859-1"), 0, response, 0, 9);
            getChallengeResponse(challenge, response, 9);
            os.write(response);
            os.flush();
        }
        // The first byte of the reply is skipped.
        is_rect.readUnsignedByte();
        int ack = is_rect.readUnsignedByte();
        int reason = is_rect.readUnsignedByte();
        // Any nonzero reason fails the login, even when ack is set.
        if (ack == 0 || reason != 0)
        {
            switch (reason)
            {
            case 1:
                throw new IOException(T.__("Remote Console not available."));
            case 2:
                throw new IOException(T.__("There is already a Remote Console session active on this device."));
            case RESP_AUTH_FAILED:
                throw new IOException(T.__("Authentication failed.") + " " + T.__("Wrong user name or password."));
            case 6:
                throw new IOException(T.__("You are not allowed to use the Remote Console."));
            default:
                throw new IOException(T.__("Other response error:") + " " + reason);
            }
        }

        // server init
        fbWidth = is_rect.readUnsignedShort();
        fbHeight = is_rect.readUnsignedShort();
        desktopName = readString();
        logger.println("RFB: " + MessageFormat.format(T.__("logged in, screen {0}x{1} \"{2}\""),
                new Integer(fbWidth), new Integer(fbHeight), desktopName));
    }

    boolean isSecure()
    {
        return isSecure;
    }

    String getSecurityDescription()
    {
        return secDesc;
    }

    void close()
    {
        // Only the first call closes the socket. It is reached from both disconnect() and run().
        // Close errors are ignored because the session is over anyway.
        if (!connected)
            return;
        connected = false;
        try
        {
            sock.close();
        }
        catch (IOException e)
        {
        }
    }

    String readString() throws IOException
    {
        // A zero length gives an empty string.
        int len = is_rect.readUnsignedShort();
        byte[] b = new byte[len];
        is_rect.readFully(b);
        return new String(b, "UTF-8");
    }

    private void writeString(String s) throws IOException
    {
        byte[] b = s.getBytes("UTF-8");
        os.writeShort(b.length);
        os.write(b);
    }

    /**
     * All writers synchronize, so messages from the UI thread and the connection thread never
     * interleave on the stream.
     */
    synchronized void writeSetPixelFormat(int bpp, int depth, boolean bigEndian, boolean trueColour,
            int rMax, int gMax, int bMax, int rShift, int gShift, int bShift) throws IOException
    {
        os.writeByte(C_SET_PIXEL_FORMAT);
        os.write(new byte[3]);
        os.writeByte(bpp);
        os.writeByte(depth);
        os.writeByte(bigEndian ? 1 : 0);
        os.writeByte(trueColour ? 1 : 0);
        os.writeShort(rMax);
        os.writeShort(gMax);
        os.writeShort(bMax);
        os.writeByte(rShift);
        os.writeByte(gShift);
        os.writeByte(bShift);
        os.write(new byte[3]);
        os.flush();
    }

    synchronized void writeSetEncodings(int[] encs) throws IOException
    {
        os.writeByte(C_SET_ENCODINGS);
        os.writeByte(0);
        // The count is written as u16, then each encoding as s32, preferred first.
        os.writeShort(encs.length);
        for (int i = 0; i < encs.length; i++)
            os.writeInt(encs[i]);
        os.flush();
    }

    synchronized void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental)
        throws IOException
    {
        os.writeByte(C_UPDATE_REQUEST);
        os.writeByte(incremental ? 1 : 0);
        os.writeShort(x);
        os.writeShort(y);
        os.writeShort(w);
        os.writeShort(h);
        os.flush();
    }

    synchronized void writeKeyEvent(short keynr, boolean down) throws IOException
    {
        os.writeByte(C_KEY);
        os.writeByte(down ? 1 : 0);
        // The key number comes from the KeyTranslator and is not a Java key code.
        os.writeShort(keynr);
        os.flush();
    }

    synchronized void writePointerEvent(int mask, int x, int y) throws IOException
    {
        os.writeByte(C_POINTER);
        os.writeByte(mask);
        os.writeShort(x);
        os.writeShort(y);
        os.flush();
    }

    synchronized void writeKvmPortSwitch(short port) throws IOException
    {
        os.writeByte(C_KVM_PORT);
        os.writeByte(0);
        os.writeShort(port);
        os.flush();
    }

    /**
     * Only for messages that are just a type byte, such as mouse sync, auto adjust, video refresh
     * and video test.
     */
    synchronized void writeSimple(int type) throws IOException
    {
        os.writeByte(type);
        os.flush();
    }

    synchronized void writeVideoSetting(int id, int value) throws IOException
    {
        os.writeByte(C_VIDEO_SETTING);
        os.writeByte(id);
        os.writeShort(value);
        os.flush();
    }

    synchronized void writeMode(int which, boolean on) throws IOException
    {
        os.writeByte(C_MODE);
        os.writeByte(which);
        os.writeByte(on ? 1 : 0);
        os.flush();
    }

    synchronized void writeMouseMode(int mode) throws IOException
    {
        os.writeByte(C_MOUSE_MODE);
        os.writeByte(mode);
        os.flush();
    }

    /**
     * For text messages such as Chat and DVOString: the type byte, then a u16 length and the UTF-8
     * text.
     */
    synchronized void writeText(int type, String text) throws IOException
    {
        os.writeByte(type);
        writeString(text);
        os.flush();
    }
}
