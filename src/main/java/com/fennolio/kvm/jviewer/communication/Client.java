package com.fennolio.kvm.jviewer.communication;

import com.fennolio.kvm.jviewer.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The two sockets of a KVM session: video (plain) and keyboard/mouse (HID, TLS through
 * SSLWrapper). Both are non-blocking once connected, so the readers can be driven by a Selector.
 * Connect and send return -1 on failure instead of throwing.
 * <p>
 * Wire protocol (both sockets carry IVTP packets: the 7-byte little-endian IVTPPktHdr, then
 * pktSize body bytes). Where the code fixes nothing, the plainest form was chosen; the viewer
 * stand-in (stubs/standin/viewer) follows this description.
 * <ul>
 * <li>Approval: right after each connect the device sends one header with pktSize 0 (type 0x0E);
 * status 0 = approved, 1 = session limit reached, other = refused. The HID socket is opened after
 * the video approval.</li>
 * <li>Login: after the HID approval the client sends 0x0C on the video socket, body 99 bytes: 0x00,
 * the session token (from IPMI), zero padding. A wrong token is answered with 0x09 (stop
 * session), status 5 (authentication failed). Debug mode sends 0x02 (no body) instead.</li>
 * <li>Mouse mode: after a good login the device pushes 0x0A on the HID socket, status 0, body one
 * byte: 1 relative, 2 absolute.</li>
 * <li>Video: a frame is the 9-byte frame header (frameSize i32 = bytes of the tiles, resX i16, resY
 * i16, colour mode u8) followed by the tiles read by VSCDecoder. It travels in one or more 0x03
 * packets whose body is a fragment number (u16) and the fragment data: bits 0-14 count the
 * fragments of the frame from 0, bit 15 marks the last one. The frame is the fragments' data in
 * order, at most KVMClient.MAX_FRAGMENT_SIZE bytes.</li>
 * <li>Keep-alive: the device sends 0x21 (no body) on the video socket, the client answers 0x22.
 * Client to device on video: 0x05 refresh, 0x06 pause, 0x07 resume (no body), 0x0B colour mode
 * (one byte).</li>
 * <li>Keyboard and mouse: 0x04 on the HID socket, status 0. An 8-byte body is a keyboard report
 * (modifier bits, flags, six key usages, as USBKeyProcessor builds it); a 6-byte body is a mouse
 * report: mode u8 (1 relative, 2 absolute), buttons u8 (bit 0 left, bit 1 right, bit 2 middle), x
 * i16, y i16 - in absolute mode the position scaled to 0..32767 across the view, in relative mode
 * the signed movement.</li>
 * <li>Keyboard LEDs: 0x0F on the HID socket, body two bytes: client id, LED bits (bit 0 Num Lock,
 * bit 1 Caps Lock, bit 2 Scroll Lock).</li>
 * </ul>
 */
public class Client
{
    /**
     * Milliseconds for the blocking connect; past it, open gives null and connect returns -1.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    protected SocketChannel m_sockCh;
    protected SocketChannel m_HIDsockCh;
    public SSLWrapper ssl_wrapper;
    public SSLWrapper HIDssl_wrapper;

    private byte[] m_ip;
    private int m_port;
    private int m_HIDport;
    /**
     * One lock per socket, so packets from different threads never interleave on a socket, and a
     * slow video send does not hold up HID sends.
     */
    private final Object m_sendLock = new Object();
    private final Object m_HIDsendLock = new Object();

    /**
     * @param hidPort the HID (keyboard/mouse) port
     */
    public Client(byte[] ip, int port, int hidPort)
    {
        m_ip = ip;
        m_port = port;
        m_HIDport = hidPort;
    }

    /** @return 0, or -1 when the video socket cannot be opened */
    public int connect() throws IOException
    {
        m_sockCh = open(m_port);
        return m_sockCh == null ? -1 : 0;
    }

    /** @return 0, or -1 when the keyboard/mouse socket cannot be opened */
    public int HIDconnect() throws IOException
    {
        m_HIDsockCh = open(m_HIDport);
        return m_HIDsockCh == null ? -1 : 0;
    }

    private SocketChannel open(int port)
    {
        SocketChannel ch = null;
        try
        {
            ch = SocketChannel.open();
            // m_ip must be 4 or 16 bytes; any other length fails here and is caught below.
            ch.socket().connect(new InetSocketAddress(InetAddress.getByAddress(m_ip), port), CONNECT_TIMEOUT);
            // Small keyboard and mouse packets go out at once instead of waiting to be coalesced.
            ch.socket().setTcpNoDelay(true);
            // Only after connecting, so the connect itself blocks with its timeout; a Selector
            // accepts only non-blocking channels.
            ch.configureBlocking(false);
            return ch;
        }
        catch (Exception e)
        {
            Debug.out.println("Connect to port " + port + " failed: " + e);
            // A half-opened channel is closed so it does not stay open.
            closeQuietly(ch);
            return null;
        }
    }

    public void close()
    {
        closeQuietly(m_sockCh);
        closeQuietly(m_HIDsockCh);
    }

    private static void closeQuietly(SocketChannel ch)
    {
        try
        {
            if (ch != null)
                ch.close();
        }
        catch (IOException ignore)
        {
        }
    }

    /** @return len when all bytes went out, -1 otherwise */
    public int sendMessage(byte[] msg, int len)
    {
        synchronized (m_sendLock)
        {
            return send(m_sockCh, ssl_wrapper, msg, len);
        }
    }

    /** @return len when all bytes went out, -1 otherwise */
    public int sendHIDMessage(byte[] msg, int len)
    {
        synchronized (m_HIDsendLock)
        {
            return send(m_HIDsockCh, HIDssl_wrapper, msg, len);
        }
    }

    private static int send(SocketChannel ch, SSLWrapper ssl, byte[] msg, int len)
    {
        // A socket never opened or already closed counts as a failed send.
        if (ch == null || !ch.isOpen())
            return -1;
        try
        {
            ByteBuffer buf = ByteBuffer.wrap(msg, 0, len);
            if (ssl != null)
            {
                // SSLWrapper.write sends everything and returns 0
                ssl.write(buf);
                return len;
            }
            // The channel is non-blocking, so a write may take none or only part of the bytes;
            // loop until all are out.
            while (buf.hasRemaining())
            {
                if (ch.write(buf) == 0)
                    Thread.yield();
            }
            return len;
        }
        catch (IOException e)
        {
            Debug.out.println("Send failed: " + e);
            return -1;
        }
    }

    /** Called by NWListener when the video socket has data. */
    public void onReadEvent()
    {
    }

    /** Called by NWListener when the keyboard/mouse socket has data. */
    public void onHIDReadEvent()
    {
    }
}
