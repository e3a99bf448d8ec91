package com.fennolio.kvm.jviewer.hid;

import com.fennolio.kvm.jviewer.communication.SSLWrapper;

import java.nio.channels.SocketChannel;

/**
 * One state of a socket's packet parser: KVMClient keeps the current reader per socket, and each
 * reader moves it on when its part of the packet is in.
 */
public interface KVMReader {
    /** @return 0, or -1 on failure */
    int read(SocketChannel socketChannel, SSLWrapper sslWrapper);

    void initialize();
}
