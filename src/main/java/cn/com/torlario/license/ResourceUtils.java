package cn.com.torlario.license;

import java.io.File;
import java.net.URI;

public class ResourceUtils {

    /** The folder the class is loaded from: the jar's folder, or the classes folder when not packed. */
    public static String getFilePath(Class<?> clazz) {
        File location = new File(URI.create(clazz.getProtectionDomain().getCodeSource().getLocation().toString()));
        return location.isFile() ? location.getParent() : location.getPath();
    }
}
