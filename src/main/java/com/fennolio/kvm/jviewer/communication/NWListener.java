package com.fennolio.kvm.jviewer.communication;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.hid.KVMClient;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * The selector thread of a KVM session: when the video socket is readable it calls the client's
 * onReadEvent, for the keyboard/mouse socket onHIDReadEvent; bytes already decrypted by the SSL
 * wrappers are handed on the same way. destroyListener may be called from this thread itself (a
 * stop packet stops the session from inside a read event).
 */
public class NWListener implements Runnable
{
    private static final Integer VIDEO = 0;
    private static final Integer HID = 1;

    private Selector m_selector;
    private KVMClient m_client;
    /**
     * Written by other threads through destroyListener, read in run.
     */
    private volatile boolean m_running;

    public NWListener()
    {
    }

    /** @return 0, or -1 when the channels cannot be registered */
    public int addChannels(KVMClient client)
    {
        try
        {
            m_selector = Selector.open();
            client.m_sockCh.register(m_selector, SelectionKey.OP_READ, VIDEO);
            client.m_HIDsockCh.register(m_selector, SelectionKey.OP_READ, HID);
            m_client = client;
            return 0;
        }
        catch (Exception e)
        {
            Debug.out.println("NWListener: cannot register the channels " + e);
            return -1;
        }
    }

    public void startListener()
    {
        // Must be called before run, or the loop ends at once.
        m_running = true;
    }

    public void removeChannels(KVMClient client)
    {
        cancel(client.m_sockCh == null ? null : client.m_sockCh.keyFor(m_selector));
        cancel(client.m_HIDsockCh == null ? null : client.m_HIDsockCh.keyFor(m_selector));
    }

    private static void cancel(SelectionKey key)
    {
        if (key != null)
            key.cancel();
    }

    public void destroyListener()
    {
        m_running = false;
        if (m_selector != null)
            m_selector.wakeup();
    }

    public void run()
    {
        try
        {
            while (m_running)
            {
                // The timeout lets the loop see m_running within half a second even without a
                // wakeup.
                m_selector.select(500);
                Iterator<SelectionKey> it = m_selector.selectedKeys().iterator();
                while (it.hasNext() && m_running)
                {
                    SelectionKey key = it.next();
                    // The selector never clears selected keys itself; a kept key would be handled
                    // again in the next round.
                    it.remove();
                    if (!key.isValid() || !key.isReadable())
                        continue;
                    // Identity comparison holds because addChannels attaches these same Integer
                    // objects.
                    if (key.attachment() == VIDEO)
                        m_client.onReadEvent();
                    else
                        m_client.onHIDReadEvent();
                }
                // Bytes the SSL wrappers have already decrypted no longer make the socket
                // readable, so they are polled here.
                if (m_running && m_client.IsVideoDataAvailable())
                    m_client.onReadEvent();
                if (m_running && m_client.IsHIDDataAvailable())
                    m_client.onHIDReadEvent();
            }
        }
        catch (Exception e)
        {
            Debug.out.println("NWListener: " + e);
        }
        finally
        {
            try
            {
                // Runs however the loop ended; closing the selector also cancels its keys.
                m_selector.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }
}
