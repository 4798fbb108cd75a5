import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's device once, as its Headless runner does, so that Image, Font,
 * Canvas (240x320, full screen) and RecordStore work in tests.
 */
class Device {
    private static boolean ready;

    /**
     * Repeated calls return at once. Synchronized keeps two test threads from setting up the
     * emulator twice.
     */
    static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        // Headless holds its Common in a private field named emulator, so that field is read by
        // reflection.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(headless);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        ready = true;
    }
}
