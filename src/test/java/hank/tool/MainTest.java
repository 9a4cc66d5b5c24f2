/*
 * Runs Main in a separate JVM on the test class path and checks its console output in three cases:
 * with no argument it prints the usage line, `calculateMD5` gives the hex digest of a RawImage's
 * bytes, and against the stub device reached through the adb server it prints the MD5 of the
 * random pixels that device serves.
 */
package hank.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.ddmlib.RawImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import org.junit.Test;

public class MainTest {
    static final String CLASS_PATH = System.getProperty("java.class.path");

    /**
     * Merges stderr into stdout so the returned text holds everything the child printed, and reads
     * to end of stream before waitFor so a chatty child cannot block on a full pipe.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    @Test
    public void noSerialPrintsUsage() throws Exception {
        assertEquals("please add udid!!!!!!", run("java", "-cp", CLASS_PATH, "hank.tool.Main").trim());
    }

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() throws Exception {
        RawImage image = new RawImage();
        image.data = "abc".getBytes();
        // This is the known MD5 of the three bytes "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Main.calculateMD5(image));
    }

    @Test(timeout = 120000)
    public void printsMd5OfScreenshotFromDevice() throws Exception {
        // 64 by 48 pixels at 4 bytes each makes 12288 bytes, so the stub, given width 64, derives
        // height 12288 / 4 / 64 = 48.
        byte[] pixels = new byte[64 * 48 * 4];
        new Random().nextBytes(pixels);
        File file = File.createTempFile("pixels", ".raw");
        Files.write(file.toPath(), pixels);
        int port;
        // Binding port 0 lets the OS pick a free port, which is then released for the stub to
        // bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String serial = "127.0.0.1:" + port;
        Process device = new ProcessBuilder("java", "stubs/Device.java", "" + port, file.getPath(), "64").start();
        try {
            // Retries because the stub JVM needs time to compile the source file and start
            // listening.
            while (!run("adb", "connect", serial).contains("connected to")) {
                Thread.sleep(200);
            }
            run("adb", "-s", serial, "wait-for-device");
            String output = run("java", "-cp", CLASS_PATH, "hank.tool.Main", serial);
            // The expected digest is computed apart from Main, over exactly the bytes the stub
            // sends after its 52-byte header.
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(pixels));
            assertTrue(output, output.contains("Found target device: " + serial + "\nMD5: " + md5 + "\n"));
            // An unknown serial must not print any MD5 line.
            assertFalse(run("java", "-cp", CLASS_PATH, "hank.tool.Main", "no-such-device").contains("MD5:"));
        } finally {
            // Stops the stub, whose accept loop never ends on its own.
            device.destroy();
        }
    }
}
