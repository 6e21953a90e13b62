package auditrepository;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the audit record repository that AuditServiceSyslogHandler sends RFC 3881 audit
 * messages to (the url of config/hef-logging.properties), which cannot be had. It accepts the
 * handler's probe on TCP port 80 of its host and prints each syslog datagram that it receives on
 * the syslog port. Run as root (port 80): java auditrepository.AuditRecordRepository [syslog port]
 */
public class AuditRecordRepository {

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 514;
        final ServerSocket probe = new ServerSocket(80);
        Thread prober = new Thread("probe") {
            public void run() {
                while (true) {
                    try {
                        Socket socket = probe.accept();
                        socket.close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        prober.setDaemon(true);
        prober.start();
        DatagramSocket syslog = new DatagramSocket(port);
        System.out.println("Audit record repository stand-in: probe on TCP port 80, syslog on UDP port " + port);
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        while (true) {
            packet.setLength(65536);
            syslog.receive(packet);
            System.out.println(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
        }
    }
}
