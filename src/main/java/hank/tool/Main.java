package hank.tool;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.RawImage;
import com.android.ddmlib.TimeoutException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Main {
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("please add udid!!!!!!");
            return;
        }
        IDevice device = null;
        // Initialize the debug bridge
        final boolean clientSupport = false;
        AndroidDebugBridge.init(clientSupport);
        final boolean forceNewBridge = true;
        // Create the debug bridge object
        AndroidDebugBridge bridge = AndroidDebugBridge.createBridge("adb", forceNewBridge);
        // getDevices() can return an empty array until the initial device list has arrived.
        waitForDevice(bridge);
        //Take screenshot and calculate MD5
        IDevice[] devices = bridge.getDevices();
        for (IDevice d: devices) {
            String deviceId = d.getSerialNumber();

            if (deviceId.equals(args[0])) {
                System.out.println("Found target device: " + deviceId);
                device = d;
                break;
            }
        }
        // Assertions only run when the JVM enables them. Without a match, device stays null, the
        // NullPointerException catch below leaves rawScreen null, and no hash is printed.
        assert device != null;
        RawImage rawScreen = null;
        try {
            rawScreen= device.getScreenshot();
        } catch (AdbCommandRejectedException e) {
        } catch (TimeoutException e) {
        } catch (IOException e) {
        }  catch (NullPointerException e) {
        }
        if (rawScreen != null) {
            try {
                String md5 = calculateMD5(rawScreen);
                System.out.println("MD5: " + md5);
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
        }

        // Dispose of the debug bridge object
        AndroidDebugBridge.terminate();
    }


    /**
     * Only the raw pixel bytes in data are hashed.
     */
    public static String calculateMD5(RawImage rawImage) throws NoSuchAlgorithmException, IOException {
        // Obtener los datos binarios de la imagen raw
        byte[] imageData = rawImage.data;

        // Obtener una instancia del algoritmo MD5
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");

        // Calcular el hash MD5 de los datos binarios de la imagen
        byte[] hashBytes = md5Digest.digest(imageData);

        // Convertir el hash a una cadena hexadecimal
        StringBuilder hexString = new StringBuilder();
        for (byte b : hashBytes) {
            // Masking with 0xff maps the signed byte to 0..255, so -1 becomes "ff".
            String hex = Integer.toHexString(0xff & b);
            // Pads single digits so each byte gives two characters, e.g. 10 gives "0a". The result
            // is always 32 characters.
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }

        // Retornar el hash MD5 en forma de cadena hexadecimal
        return hexString.toString();
    }

    private static void waitForDevice(AndroidDebugBridge bridge) {
        int count = 0;
        while (bridge.hasInitialDeviceList() == false) {
            System.out.println(bridge.hasInitialDeviceList());
            try {
                Thread.sleep(100);
                count++;
            } catch (InterruptedException e) {
            }
            // Stops after two counted 100 ms sleeps, so the wait is about 200 ms. An interrupted
            // sleep is not counted and just adds another pass.
            if (count > 1) {
                System.err.print("Time out");
                break;
            }
        }
    }
}
