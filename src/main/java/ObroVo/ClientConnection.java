package ObroVo;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * The MQTT side of a connection carried over WebSocket: it holds the connection's options
 * (settings, the URL among them) and takes the WebSocket client's events. The messages received
 * are a byte stream of MQTT control packets: they are put together and split into whole packets
 * (fixed header, remaining length, rest), which nextPacket hands out in order. The state of the
 * connection, the close code and reason, and the bytes sent are kept.
 */
class ClientConnection {
    public final ProtocolOptions settings = new ProtocolOptions();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final LinkedList<byte[]> packets = new LinkedList<byte[]>();
    private boolean connected = false;
    private int closeCode = 0;
    private String closeReason = "";
    private String status = "";
    private long bytesSent = 0;

    public boolean isConnected() {
        return this.connected;
    }

    public int getCloseCode() {
        return this.closeCode;
    }

    public String getCloseReason() {
        return this.closeReason;
    }

    public long getBytesSent() {
        return this.bytesSent;
    }

    /** The next whole MQTT packet received, or null. */
    public synchronized byte[] nextPacket() {
        return this.packets.poll();
    }

    /** A header of the WebSocket handshake answer; the subprotocol must be MQTT's. */
    public void sendHeader(int code, String text) {
        int colon = text.indexOf(':');
        if (colon > 0 && text.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Protocol")
            && !text.substring(colon + 1).trim().toLowerCase().startsWith("mqtt")) {
            this.status = "The server chose the subprotocol " + text.substring(colon + 1).trim() + ".";
        }
    }

    public void sendBody(int code, String text) {
        this.status = text;
        this.connected = code == 101;
    }

    public void sendData(int code, String text) {
        this.closeCode = code;
        this.closeReason = text;
        this.connected = false;
    }

    /** The connection is gone: a packet left half received is dropped. */
    public synchronized void flush() {
        this.connected = false;
        this.incoming.reset();
    }

    public void sendMessage(String text) {
        this.status = text;
    }

    /** The payload of a frame sent. */
    public void writeBytes(byte[] data, boolean text) {
        this.bytesSent += data.length;
    }

    public void sendPacket(String name, int code, String text, String detail) {
        this.status = name + " " + text;
    }

    /** A message (or piece) received: its bytes join the MQTT stream. */
    public synchronized void sendFrame(byte[] data, String kind, String text, String detail, boolean[] last) {
        this.incoming.write(data, 0, data.length);
        byte[] buffer = this.incoming.toByteArray();
        int pos = 0;
        while (true) {
            int length = 0;
            int shift = 0;
            int i = pos + 1;
            boolean complete = false;
            while (i < buffer.length && i < pos + 5) {
                int b = buffer[i++] & 0xff;
                length |= (b & 0x7f) << shift;
                shift += 7;
                if ((b & 0x80) == 0) {
                    complete = true;
                    break;
                }
            }
            if (!complete && i >= pos + 5) {
                throw new AsnException(280, "Invalid MQTT remaining length.");
            }
            if (!complete || i + length > buffer.length) {
                break;
            }
            this.packets.add(java.util.Arrays.copyOfRange(buffer, pos, i + length));
            pos = i + length;
        }
        this.incoming.reset();
        this.incoming.write(buffer, pos, buffer.length - pos);
    }
}
