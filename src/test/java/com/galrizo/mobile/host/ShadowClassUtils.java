/*
 * Lists the classes that sit directly in one package by asking the test's class loader for every
 * class-path location of that package's directory. A directory location is read by listing its
 * files. A jar location is read by walking its entries and keeping those with no slash after the
 * package prefix, so subpackages are left out. Both routes pass each name to add, which keeps only
 * .class files and turns them into dotted class names.
 */
package com.galrizo.mobile.host;

import android.content.Context;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of ARouter.init: on a device ARouter finds its route classes by scanning the APK's dex files.
 * Here there is no dex, so the route classes are found on the class path instead.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils")
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        String path = packageName.replace('.', '/');
        Set<String> out = new HashSet<>();
        // getResources returns one URL for each class-path root that holds the directory, so a
        // package spread over folders and jars ends up in one set.
        Enumeration<URL> urls = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if ("file".equals(u.getProtocol())) {
                String[] names = new File(u.toURI()).list();
                if (names != null) for (String n : names) add(out, packageName, n);
            } else if ("jar".equals(u.getProtocol())) {
                JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    // Example: with path "a/b", "a/b/C.class" is kept, but "a/b/c/D.class" is
                    // dropped because a slash follows index 4.
                    if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0) {
                        add(out, packageName, n.substring(path.length() + 1));
                    }
                }
            }
        }
        return out;
    }

    private static void add(Set<String> out, String packageName, String fileName) {
        if (fileName.endsWith(".class")) {
            // "Foo$1.class" becomes "pkg.Foo$1", so nested and anonymous classes are listed too.
            out.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
