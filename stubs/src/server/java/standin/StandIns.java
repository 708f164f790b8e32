/*
 * Harness of the stand-ins for the product's cloud account server and its devices, written from
 * the app's callers: starts one CloudServer and one DeviceServer per seeded device that has a
 * folder, and points the app at them through the homeedge.server property.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class StandIns {
    private static StandIns instance;
    private final CloudServer cloud = new CloudServer();
    private final Map<String, DeviceServer> devices = new LinkedHashMap<>();

    /** Starts everything once (per class loader), seeded, and sets homeedge.server. */
    public static synchronized StandIns get() {
        if (instance == null) {
            try {
                instance = new StandIns();
            } catch (Exception e) {
                throw new IllegalStateException("stand-ins did not start", e);
            }
        }
        return instance;
    }

    private StandIns() throws Exception {
        cloud.start();
        File base = Files.createTempDirectory("homeedge-standin").toFile();
        for (String sn : cloud.seed("devices").split(",")) {
            String folder = cloud.seed("device." + sn + ".folder");
            if (folder != null) {
                File root = new File(base, folder);
                root.mkdirs();
                DeviceServer device = new DeviceServer(root, token -> cloud.deviceUser(sn, token));
                seedFolder(sn, device);
                cloud.setDevicePort(sn, device.start());
                devices.put(sn, device);
            }
        }
        System.setProperty("homeedge.server", cloud.baseUrl());
    }

    public CloudServer cloud() {
        return cloud;
    }

    /** The main seeded device (the first one with a folder). */
    public DeviceServer device() {
        return devices.values().iterator().next();
    }

    public DeviceServer device(String sn) {
        return devices.get(sn);
    }

    /** Cloud state back to the seed, device folders re-seeded. */
    public synchronized void reset() {
        cloud.reset();
        try {
            for (Map.Entry<String, DeviceServer> e : devices.entrySet()) {
                seedFolder(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException("device folders were not re-seeded", e);
        }
    }

    /** Sample files where the seed asks for them, else an empty folder. */
    private void seedFolder(String sn, DeviceServer device) throws Exception {
        if (Boolean.parseBoolean(cloud.seed("device." + sn + ".samples"))) {
            device.reset();
            return;
        }
        Path root = device.root().toPath();
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(root)).forEach(f -> f.toFile().delete());
        }
    }
}
