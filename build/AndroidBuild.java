/*
 * Unpacks every AAR named on a Maven classpath and merges each one's classes.jar into the build's
 * output folder. In "main" mode it then runs aapt over the app's resources together with the AARs'
 * res/ folders, and writes a properties file for Robolectric. main walks the classpath and
 * collects the unpacked AAR folders in classpath order. It hands that list to aapt, which builds
 * and runs a single aapt command. Both steps use unzip, which overwrites existing files, so a
 * rerun or a later AAR replaces files of the same name.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven: unzips each AAR of the classpath under target/, merges its classes.jar
 * into the output folder ("main": target/classes, "test": target/test-classes for the AARs that
 * only tests use), and in "main" runs aapt over the app's resources and the AARs' res/ folders,
 * which gives R.java, the resource apk and Robolectric's test_config.properties.
 * Usage: java AndroidBuild.java main|test BASEDIR CLASSPATH
 */
public class AndroidBuild {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Only the exact word "main" selects main mode. Any other first argument runs the test
        // variant.
        boolean main = args[0].equals("main");
        Path base = Path.of(args[1]);
        Path target = base.resolve("target");
        Path out = target.resolve(main ? "classes" : "test-classes");
        List<Path> aars = new ArrayList<>();
        // Splits the classpath on the platform separator and keeps only the entries that end in
        // ".aar".
        for (String entry : args[2].split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) {
                continue;
            }
            // Strips ".aar" to get the folder name, so "lib-1.0.aar" becomes "lib-1.0".
            String name = Path.of(entry).getFileName().toString().replace(".aar", "");
            // In test mode, any AAR that a main run already unpacked under target/aar is skipped.
            // This leaves only the test-only AARs for test-classes, so the main run must come
            // first.
            if (!main && Files.isDirectory(target.resolve("aar").resolve(name))) {
                continue;
            }
            Path dir = target.resolve(main ? "aar" : "aar-test").resolve(name);
            unzip(Path.of(entry), dir);
            Path classes = dir.resolve("classes.jar");
            // An AAR without a classes.jar is still recorded, so its res/ and manifest still reach
            // aapt.
            if (Files.exists(classes)) {
                // Merges into target/classes or target/test-classes; a class also present in an
                // earlier AAR is overwritten.
                unzip(classes, out);
            }
            aars.add(dir);
        }
        if (main) {
            // Only the main run packages resources, so the resources of test-only AARs never reach
            // aapt.
            aapt(base, target, aars);
        }
    }

    private static void aapt(Path base, Path target, List<Path> aars) throws Exception {
        Path src = base.resolve("src/main");
        // Receives R.java through -J.
        Path r = Files.createDirectories(target.resolve("generated-sources/r"));
        // -f overwrites earlier output and -m writes R.java into package folders. -I supplies the
        // framework resources apk, -F names the resource apk to write, and the app's own res/
        // folder is the first -S.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", src.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", r.toString(), "-F", target.resolve("resources.apk").toString(),
                "-A", src.resolve("assets").toString(), "-S", src.resolve("res").toString()));
        List<String> packages = new ArrayList<>();
        // Takes the first package="..." attribute in an AAR manifest. An AAR whose manifest lacks
        // one adds no package.
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            if (Files.isDirectory(aar.resolve("res"))) {
                command.add("-S");
                command.add(aar.resolve("res").toString());
            }
            // Files.readString throws when an AAR has no AndroidManifest.xml, and that stops the
            // build.
            Matcher m = packagePattern.matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        command.add("--extra-packages");
        // Joins the packages with colons, so a.b and c.d become "a.b:c.d" and aapt also writes an
        // R class for each library package. With no AARs the value is an empty string.
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to the Maven log, and waitFor blocks until aapt exits.
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        // A non-zero exit throws before the properties file is written.
        if (exit != 0) {
            throw new IllegalStateException("aapt failed: " + exit);
        }
        // Written under test-classes so the test classpath carries
        // com/android/tools/test_config.properties, which points Robolectric at the manifest,
        // resources.apk and R package.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + src.resolve("AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                        + "android_custom_package=com.Renrivo.android.slitte\n");
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Each file entry's parent folders are created even when the archive has no directory
            // entries for them. Files.copy reads from the stream only up to the end of the current
            // entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path to = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
