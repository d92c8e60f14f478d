// Stands in for the cn.finalteam toolsfinal library's AppCacheUtils.
package cn.finalteam.toolsfinal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AppCacheUtils {
    private static final Map<String, AppCacheUtils> INSTANCES = new HashMap<>();
    private final File dir;

    private AppCacheUtils(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized AppCacheUtils getInstance(File dir) {
        AppCacheUtils cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new AppCacheUtils(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    public String getString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }
}
