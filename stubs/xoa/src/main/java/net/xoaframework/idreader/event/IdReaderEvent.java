/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.idreader.event;

public class IdReaderEvent {
    public enum IdReaderEventType {
        IdReaderConnectedEv, IdReaderWatingEv, IdReaderDataReceiveEv
    }

    public enum IdReaderDataType {
        String, ByteArray
    }
}
