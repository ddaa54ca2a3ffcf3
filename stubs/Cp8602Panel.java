/*
 * Plain stand-in for the CP8602 panel, a device that is absent here. It makes /dev/COM1 (or the
 * path given) one end of a socat pty pair and plays the panel on the other end: it answers the
 * handshake that Main sends with 0x55 and prints in hex the download frame that follows.
 * Run: java stubs/Cp8602Panel.java [/dev/COM1]
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class Cp8602Panel {

    public static void main(String[] args) throws Exception {
        String link = args.length > 0 ? args[0] : "/dev/COM1";
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "STDIO")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        InputStream in = socat.getInputStream();
        OutputStream out = socat.getOutputStream();
        byte[] handshake = "trsfCP8602.0\u0002trsf".getBytes("US-ASCII");
        System.out.println("CP8602 panel on " + link);
        while (true) {
            byte[] request = in.readNBytes(handshake.length);
            if (request.length < handshake.length) {
                return;
            }
            System.out.println("request: " + hex(request, request.length));
            if (!Arrays.equals(request, handshake)) {
                continue;
            }
            out.write(0x55);
            out.flush();
            // The frame ends when the line stays quiet for half a second.
            byte[] frame = new byte[4096];
            int length = 0;
            for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 500; ) {
                if (in.available() > 0 && length < frame.length) {
                    length += in.read(frame, length, Math.min(in.available(), frame.length - length));
                    quietSince = System.currentTimeMillis();
                } else {
                    Thread.sleep(20);
                }
            }
            System.out.println("frame, " + length + " bytes:" + hex(frame, length));
        }
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(i % 16 == 0 ? "\n  " : " ").append(String.format("%02X", bytes[i]));
        }
        return text.toString();
    }
}
