package hank.tool;

import static org.junit.Assert.assertEquals;

import com.android.ddmlib.RawImage;
import org.junit.Test;

public class MainTest {
    static final String CLASS_PATH = System.getProperty("java.class.path");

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
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Main.calculateMD5(image));
    }
}
