/*
 * main runs the phases in a fixed order: the stamp check, AAR discovery through listAars, per-AAR
 * jetifying, unpacking and class extraction, one aapt run, writeR for each library, then the
 * properties file and the stamp. The phases share data only through two maps filled in the AAR
 * loop and through files under TARGET. The first map links a library name to its rewritten res
 * folder, and the second links a manifest package to its R.txt. The symbol file r-symbols/R.txt is
 * read back after aapt. The other methods are stateless file helpers, and the regex patterns are
 * the only shared fields. Because the stamp is written last, an exception anywhere leaves it
 * stale, so the next run redoes everything.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step of the deps module (run by exec-maven-plugin with the module's classpath):
 * unpacks each AAR that maven-dependency-plugin copied to target/aar-files (jetifying those built against the old support library),
 * merges their classes into target/classes, runs Debian's aapt over the app's and the libraries'
 * resources (R.java for the app, the resource apk and R.txt), writes each library's R from its
 * R.txt with the app's final ids, and writes Robolectric's test_config.properties.
 * Usage: java -cp CLASSPATH Prepare.java ROOT TARGET
 */
public class Prepare {

    /**
     * Compiled framework resources passed to aapt with -I so android: references resolve; it is an
     * absolute path that must exist on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.telratro.musicdownloader";

    public static void main(String[] args) throws Exception {
        File root = new File(args[0]).getCanonicalFile();
        File target = new File(args[1]).getCanonicalFile();
        File classes = new File(target, "classes");
        File testClasses = new File(target, "aar-test-classes");
        File resRoot = new File(target, "aar-res");
        File rSources = new File(target, "generated-sources/r");
        File apk = new File(target, "resources.ap_");
        File stamp = new File(target, "prepare.stamp");
        // The run is skipped only when the stamp is newer than the newest file under res and
        // assets, the manifest and deps/pom.xml. newest returns 0 for a missing path, so a missing
        // assets folder never forces a rerun, and changes inside target/aar-files alone are not
        // checked.
        if (stamp.exists() && stamp.lastModified() > newest(new File(root, "src/main/res"))
                && stamp.lastModified() > newest(new File(root, "src/main/AndroidManifest.xml"))
                && stamp.lastModified() > newest(new File(root, "src/main/assets"))
                && stamp.lastModified() > new File(root, "deps/pom.xml").lastModified()) {
            return;
        }
        // Generated res copies and R sources are wiped each run so nothing from a removed library
        // lingers; classes already extracted into target/classes are not removed.
        delete(resRoot);
        delete(rSources);
        // Insertion-ordered maps keep the sorted AAR order, which fixes the order of the -S
        // arguments and of the R files written; a repeated key replaces the earlier value.
        Map<String, File> libraryRes = new LinkedHashMap<>();
        Map<String, File> libraryRTxt = new LinkedHashMap<>();
        List<File> aars = new ArrayList<>();
        listAars(new File(target, "aar-files"), aars);
        for (File aar : aars) {
            String entry = aar.getPath();
            String name = aar.getName().replaceFirst("\\.aar$", "");
            // The transformed copy goes under target/jetified with the same file name and replaces
            // aar for all later steps, while entry keeps the original path used for the test
            // check.
            if (needsJetifier(aar)) {
                File jetified = new File(target, "jetified/" + aar.getName());
                jetified.getParentFile().mkdirs();
                Processor processor = Processor.Companion.createProcessor3(
                        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                processor.transform2(Collections.singleton(new FileMapping(aar, jetified)), true, false);
                aar = jetified;
            }
            File dir = new File(target, "aars/" + name);
            delete(dir);
            unzip(aar, dir);
            // AARs whose path contains /androidx/test/ are extracted to a separate folder so they
            // stay out of the main classes directory.
            File out = entry.contains("/androidx/test/") ? testClasses : classes;
            File classesJar = new File(dir, "classes.jar");
            // classes.jar and every jar under libs land in the same folder; on a name clash the
            // later jar wins because extract replaces existing files.
            if (classesJar.exists()) {
                unzipClasses(classesJar, out);
            }
            File[] libs = new File(dir, "libs").listFiles();
            if (libs != null) {
                for (File lib : libs) {
                    unzipClasses(lib, out);
                }
            }
            String pkg = manifestPackage(new File(dir, "AndroidManifest.xml"));
            File res = new File(dir, "res");
            // Only a res folder with at least one entry is copied and registered as an aapt input.
            if (res.isDirectory() && res.list().length > 0) {
                File fixed = new File(resRoot, name);
                copyFixed(res, fixed);
                libraryRes.put(name, fixed);
            }
            File rTxt = new File(dir, "R.txt");
            // An R is regenerated only for libraries with both a manifest package and a non-empty
            // R.txt; two AARs sharing a package keep the later R.txt.
            if (pkg != null && rTxt.exists() && rTxt.length() > 0) {
                libraryRTxt.put(pkg, rTxt);
            }
        }

        File symbols = new File(target, "r-symbols");
        symbols.mkdirs();
        rSources.mkdirs();
        List<String> aapt = new ArrayList<>();
        Collections.addAll(aapt, "aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", new File(root, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(root, "src/main/res").getPath());
        for (File res : libraryRes.values()) {
            Collections.addAll(aapt, "-S", res.getPath());
        }
        // Besides R.java for the manifest package, this run writes the packaged resources to apk
        // and a symbol list to r-symbols/R.txt, which the next step reads.
        Collections.addAll(aapt, "-A", new File(root, "src/main/assets").getPath(),
                "-I", FRAMEWORK, "-J", rSources.getPath(),
                "--output-text-symbols", symbols.getPath(), "-F", apk.getPath());
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Maps "type name" to the app's value, e.g. the line "int id title 0x7f0a0001" gives key
        // "id title"; split with limit 4 keeps a styleable brace list whole as the value.
        Map<String, String> appIds = new HashMap<>();
        for (String line : Files.readAllLines(new File(symbols, "R.txt").toPath())) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                appIds.put(parts[1] + " " + parts[2], parts[3]);
            }
        }
        for (Map.Entry<String, File> library : libraryRTxt.entrySet()) {
            // The app's own R already comes from aapt's -J output, so a library declaring the same
            // package is skipped rather than written over it.
            if (!library.getKey().equals(APP_PACKAGE)) {
                writeR(library.getKey(), library.getValue(), appIds, rSources);
            }
        }

        // Written under target/classes so it travels with the compiled classes; the three values
        // are the app's manifest path, the resource apk just built and APP_PACKAGE.
        File config = new File(classes, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.setProperty("android_merged_manifest", new File(root, "src/main/AndroidManifest.xml").getPath());
        properties.setProperty("android_resource_apk", apk.getPath());
        properties.setProperty("android_custom_package", APP_PACKAGE);
        try (java.io.Writer writer = Files.newBufferedWriter(config.toPath())) {
            properties.store(writer, null);
        }
        Files.write(stamp.toPath(), new byte[0]);
    }

    /** An AAR built against the old support library (android.support.*) goes through Jetifier. */
    static boolean needsJetifier(File aar) throws IOException {
        // The nested classes.jar is read in place by wrapping the outer stream, with no temporary
        // file; only the first classes.jar entry is inspected, never jars under libs.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("classes.jar")) {
                    ZipInputStream inner = new ZipInputStream(zip);
                    for (ZipEntry cls; (cls = inner.getNextEntry()) != null; ) {
                        if (cls.getName().endsWith(".class")
                                && new String(inner.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/")) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /** One library's R with the ids aapt gave the app; styleable arrays keep their index entries. */
    static void writeR(String pkg, File rTxt, Map<String, String> appIds, File out) throws IOException {
        // The TreeMap sorts the nested classes by type name, e.g. attr, id, string, styleable, so
        // the output is stable between runs.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt.toPath())) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) {
                continue;
            }
            // A symbol missing from the app's R.txt keeps the library's own value; "int string ok
            // 0x7f0e0001" takes the app's id for key "string ok" when present.
            String value = appIds.getOrDefault(parts[1] + " " + parts[2], parts[3]);
            String javaType = parts[0].equals("int[]") ? "int[]" : "int";
            // Array values arrive as a brace list, so the prefix makes a valid initializer, e.g.
            // new int[]{ 0x7f010001, 0x7f010002 }.
            if (javaType.equals("int[]")) {
                value = "new int[]" + value;
            }
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ')
                    .append(parts[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            java.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        java.append("}\n");
        File file = new File(out, pkg.replace('.', '/') + "/R.java");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), java.toString().getBytes(StandardCharsets.UTF_8));
    }

    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    static final Pattern VALUES_ID = Pattern.compile("<id name=");
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"");
    static final Pattern ANDROID_ATTR_FORMAT_FIRST = Pattern.compile("<attr\\s+format=\"[^\"]*\"(\\s+name=\"android:)");

    static String manifestPackage(File manifest) throws IOException {
        if (!manifest.exists()) {
            return null;
        }
        Matcher matcher = PACKAGE.matcher(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Copies a library's res with the rewrites aapt v1 needs. */
    static void copyFixed(File from, File to) throws IOException {
        for (File dir : from.listFiles()) {
            File outDir = new File(to, dir.getName());
            outDir.mkdirs();
            boolean values = dir.getName().startsWith("values");
            for (File file : dir.listFiles()) {
                File outFile = new File(outDir, file.getName());
                if (!file.getName().endsWith(".xml")) {
                    Files.copy(file.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (values) {
                    // In values folders <id name=...> becomes <item type="id" name=...>, and
                    // format is removed from android: attrs in either order, e.g. <attr
                    // name="android:textSize" format="dimension"/> becomes <attr
                    // name="android:textSize"/>.
                    text = VALUES_ID.matcher(text).replaceAll("<item type=\"id\" name=");
                    text = ANDROID_ATTR_FORMAT.matcher(text).replaceAll("$1");
                    text = ANDROID_ATTR_FORMAT_FIRST.matcher(text).replaceAll("<attr$1");
                } else {
                    // In other XML a reference @id/x becomes @+id/x, so the id is created even if
                    // no values file declares it.
                    text = text.replace("=\"@id/", "=\"@+id/");
                }
                Files.write(outFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Depth-first with the children sorted at each level, so the AAR order does not depend on the
     * file system; a missing directory adds nothing, and recursing into a file stops because
     * listFiles returns null.
     */
    static void listAars(File dir, List<File> aars) {
        File[] children = dir.listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (child.getName().endsWith(".aar")) {
                    aars.add(child);
                }
                listAars(child, aars);
            }
        }
    }

    static void unzip(File zipFile, File to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
            extract(zip, to, false);
        }
    }

    static void unzipClasses(File jar, File to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
            extract(zip, to, true);
        }
    }

    static void extract(ZipInputStream zip, File to, boolean classesOnly) throws IOException {
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            String name = entry.getName();
            // Directory entries are skipped because parents are made per file; for class jars,
            // META-INF is dropped except service registrations and .kotlin_module files.
            if (entry.isDirectory() || (classesOnly && name.startsWith("META-INF/")
                    && !name.startsWith("META-INF/services/") && !name.endsWith(".kotlin_module"))) {
                continue;
            }
            File file = new File(to, name);
            file.getParentFile().mkdirs();
            // Copies only the current entry, since the stream ends at the entry boundary; later
            // jars overwrite earlier files.
            Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static long newest(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, newest(child));
            }
        }
        return newest;
    }

    static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }
}
