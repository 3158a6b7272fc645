package net.taltaria.caihuang.common;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A small SNTP client (RFC 4330): one unicast request to port 123 of a server, the clock offset
 * from its four timestamps.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;
    private long ntpTimeReference;

    /** Asks host for the time, waiting at most timeout ms; true when a valid answer came. */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            socket.connect(address, NTP_PORT);

            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = (byte) (NTP_VERSION << 3 | NTP_MODE_CLIENT);
            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimeStamp(buffer, TRANSMIT_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = System.nanoTime();
            long responseTime = requestTime + (responseTicks - requestTicks) / 1000000;

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long originateTime = readTimeStamp(buffer, ORIGINATE_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_OFFSET);
            if (response.getLength() < NTP_PACKET_SIZE || mode != NTP_MODE_SERVER || stratum == 0 || stratum > 15
                    || transmitTime <= 0) {
                return false;
            }
            // RFC 4330: offset = ((T2 - T1) + (T3 - T4)) / 2
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + offset;
            ntpTimeReference = responseTicks / 1000;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) socket.close();
        }
    }

    /** The server's time (ms since 1970) at the moment of the answer. */
    public long getNtpTime() {
        return ntpTime;
    }

    /** The local clock at the moment of the answer, as System.nanoTime() / 1000. */
    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    /** An NTP timestamp (seconds since 1900 . fraction) as ms since 1970. */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) return 0;
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
