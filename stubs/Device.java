// A stand-in for an Android device, not a device: the adb server reaches it on 127.0.0.1:PORT
// after `adb connect 127.0.0.1:PORT`, and its framebuffer: service answers with the raw RGBA
// pixels of the file PIXELS, WIDTH pixels a row. Run: java stubs/Device.java PORT PIXELS WIDTH
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.util.Arrays;

public class Device {
    // The adb commands, ASCII words read as little-endian ints.
    static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f, WRTE = 0x45545257, CLSE = 0x45534c43;

    public static void main(String[] args) throws IOException {
        byte[] pixels = Files.readAllBytes(Path.of(args[1]));
        int width = Integer.parseInt(args[2]);
        ByteBuffer answer = ByteBuffer.allocate(52 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        // version, bpp, size, width, height, then offset and length of red, blue, green and alpha
        for (int v : new int[] {1, 32, pixels.length, width, pixels.length / 4 / width, 0, 8, 16, 8, 8, 8, 24, 8}) {
            answer.putInt(v);
        }
        answer.put(pixels);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream(), answer.array());
                } catch (IOException e) {
                }
            }
        }
    }

    static void serve(DataInputStream in, OutputStream out, byte[] answer) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int lastId = 0, stream = -1, remote = 0, sent = 0;
        while (true) {
            in.readFully(header.array());
            int command = header.getInt(0), arg0 = header.getInt(4), arg1 = header.getInt(8);
            byte[] payload = new byte[header.getInt(12)];
            in.readFully(payload);
            boolean more = command == OKAY && arg1 == stream;
            if (command == CNXN) {
                // The banner carries no device properties after "device::", whereas a real device
                // lists some there.
                send(out, CNXN, 0x01000001, 4096, "device::\0".getBytes());
            } else if (command == OPEN && new String(payload).startsWith("framebuffer:")) {
                stream = ++lastId;
                remote = arg0;
                sent = 0;
                send(out, OKAY, stream, remote, new byte[0]);
                more = true;
            } else if (command == OPEN) {
                // Every service other than framebuffer: is refused here, whereas a real device
                // opens services such as shell:.
                send(out, CLSE, 0, arg0, new byte[0]);
            } else if (command == WRTE) {
                // Written data is only acknowledged and then dropped, with no service reading it.
                send(out, OKAY, arg1, arg0, new byte[0]);
            }
            // The next chunk goes only after the server's OKAY for the last one.
            if (more && sent < answer.length) {
                send(out, WRTE, stream, remote, Arrays.copyOfRange(answer, sent, Math.min(sent + 4096, answer.length)));
                sent += 4096;
            }
        }
    }

    static void send(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int checksum = 0;
        for (byte b : payload) {
            checksum += b & 0xff;
        }
        ByteBuffer message = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command);
        out.write(message.put(payload).array());
    }
}
