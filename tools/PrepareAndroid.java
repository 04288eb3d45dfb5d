/*
 * Prepares an Android build before compilation by unpacking each AAR's classes into the class
 * output and running aapt once to produce R sources and a resource package. main gathers the AARs
 * from aar/main and then aar/test, after jetify has rewritten the ones named in the last argument.
 * Each AAR's resource folder adds an -S argument to a single aapt command. Each AAR with a
 * non-empty R.txt adds its manifest package to --extra-packages. The properties file is written
 * only after aapt exits with status zero, so it always points at a finished resource package.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: rewrites the AARs still built on android.support to
 * androidx, unpacks every AAR's classes into the class output (test-only AARs into the test
 * output), and runs aapt once over the app's and the libraries' resources. aapt writes R for the
 * app and every library that has resources, and the resource package that Robolectric reads
 * through com/android/tools/test_config.properties.
 *
 * Arguments: project dir, target dir, aapt command, framework-res.apk, AARs to rewrite (commas).
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        // Entries are matched against AAR file names exactly, so "a.aar,b.aar" rewrites only those
        // two.
        List<String> jetify = Arrays.asList(args[4].split(","));
        File unpacked = new File(target, "aar/unpacked");
        File classes = new File(target, "classes");
        File testClasses = new File(target, "test-classes");
        File manifest = new File(base, "src/main/AndroidManifest.xml");

        // The app's own res comes first; aapt gives the leftmost -S directory precedence, so app
        // resources override library ones with the same name.
        List<String> command = new ArrayList<>(List.of(args[2], "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.getPath(), "-I", args[3],
                "-J", new File(target, "generated-sources/r").getPath(),
                "-F", new File(target, "app.ap_").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        List<String> packages = new ArrayList<>();
        // Main AARs go to the class output and test AARs to the test output, but both feed the
        // same aapt command.
        for (String scope : new String[]{"main", "test"}) {
            File[] aars = new File(target, "aar/" + scope).listFiles((dir, name) -> name.endsWith(".aar"));
            if (aars == null) continue;
            // Sorting fixes the order of library -S folders and of overwritten class files, so
            // repeated builds give the same result.
            Arrays.sort(aars);
            for (File aar : aars) {
                if (jetify.contains(aar.getName())) aar = jetify(aar, new File(target, "aar/jetified"));
                File dir = new File(unpacked, aar.getName().replaceAll("\\.aar$", ""));
                unzip(aar, dir);
                File out = scope.equals("main") ? classes : testClasses;
                File jar = new File(dir, "classes.jar");
                if (jar.isFile()) unzip(jar, out);
                File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
                // Jars under libs/ are merged into the same output as classes.jar, and a later
                // file with the same path overwrites an earlier one.
                if (libs != null) for (File lib : libs) unzip(lib, out);
                File res = new File(dir, "res");
                String[] resEntries = res.list();
                // An absent or empty res folder is left out, so aapt only gets directories that
                // have something to scan.
                if (resEntries != null && resEntries.length > 0) {
                    command.add("-S");
                    command.add(res.getPath());
                }
                File rTxt = new File(dir, "R.txt");
                // A non-empty R.txt means the library declares resources, so aapt must also write
                // an R class under its package; duplicates are skipped.
                if (rTxt.isFile() && rTxt.length() > 0) {
                    String pkg = manifestPackage(new File(dir, "AndroidManifest.xml"));
                    if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
                }
            }
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // Packages are colon-joined, for example "com.a:com.b", which gives one R class in
            // each of those packages.
            command.add(String.join(":", packages));
        }
        // aapt writes R sources under -J, so this directory has to exist first.
        new File(target, "generated-sources/r").mkdirs();
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit aborts the build with the full command line, and no properties file is
        // written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);

        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String properties = "android_merged_manifest=" + manifest.getAbsolutePath() + "\n"
                + "android_resource_apk=" + new File(target, "app.ap_").getAbsolutePath() + "\n"
                + "android_custom_package=" + manifestPackage(manifest) + "\n";
        Files.write(config.toPath(), properties.getBytes(StandardCharsets.UTF_8));
    }

    private static File jetify(File aar, File outDir) {
        File out = new File(outDir, aar.getName());
        // A rewritten copy that is at least as new as its source is reused, which skips the costly
        // transform on unchanged inputs.
        if (out.isFile() && out.lastModified() >= aar.lastModified()) return out;
        outDir.mkdirs();
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
        return out;
    }

    private static String manifestPackage(File manifest) throws IOException {
        String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Returns the first package="…" attribute in the text, so package = "com.x" yields com.x;
        // with no match the result is null.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                // Directory entries are skipped because parent folders are made per file, and jar
                // manifests and .SF signature files are skipped because many jars get merged into
                // one folder.
                if (entry.isDirectory() || name.startsWith("META-INF/MANIFEST") || name.endsWith(".SF")) continue;
                File file = new File(dir, name);
                // An entry such as ../x would resolve outside dir, so it is skipped.
                if (!file.toPath().normalize().startsWith(dir.toPath().normalize())) continue;
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
