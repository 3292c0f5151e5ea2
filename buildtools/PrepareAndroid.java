/*
 * Build step run by exec-maven-plugin (a JDK single-file program): does the Android tooling's part
 * that Maven lacks. Each AAR copied to target/aars is unpacked (classes.jar and libs/*.jar into
 * target/classes, test-scope ones into target/test-classes); their res folders, made readable for
 * Debian's aapt 1, are packaged with src/main/res into target/resources.ap_, with the ids that the
 * committed com/example/R.java gives pinned by a generated public.xml; aapt writes the libraries' R
 * classes. Last it writes the config by which Robolectric finds the packaged resources.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    // R classes that the project commits; aapt's own for these packages are not compiled.
    static final List<String> COMMITTED_R = List.of("com/example", "androidx/viewpager", "com/google/firebase");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aars = target.resolve("aars");
        Path resCopies = target.resolve("aar-res");
        Path generated = target.resolve("generated-sources/aapt");
        deleteTree(resCopies);
        deleteTree(generated);
        Files.createDirectories(generated);

        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        try (Stream<Path> found = Files.walk(aars)) {
            for (Path aar : found.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                boolean test = aar.getParent().getFileName().toString().equals("test");
                Path classes = target.resolve(test ? "test-classes" : "classes");
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        String path = entry.getName();
                        if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(entry), classes);
                        } else if (!test && path.startsWith("res/") && !entry.isDirectory()) {
                            copyResource(zip, entry, resCopies.resolve(name));
                        }
                    }
                    if (!test && hasSymbols(zip)) {
                        extraPackages.add(manifestPackage(zip));
                    }
                }
                if (Files.isDirectory(resCopies.resolve(name).resolve("res"))) {
                    resDirs.add(resCopies.resolve(name).resolve("res").toString());
                }
            }
        }

        Path publicRes = target.resolve("public-res");
        writePublicXml(base.resolve("src/main/java/com/example/R.java"), publicRes.resolve("values/public.xml"));

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
            "-I", FRAMEWORK_RES, "-F", target.resolve("resources.ap_").toString(), "-J", generated.toString(),
            "--custom-package", "com.example", "-S", publicRes.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            command.add("-S");
            command.add(dir);
        }
        command.add("--extra-packages");
        command.add(String.join(":", extraPackages));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        for (String pkg : COMMITTED_R) {
            Files.deleteIfExists(generated.resolve(pkg).resolve("R.java"));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
            "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.example\n");
    }

    static void unpackJar(InputStream in, Path into) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            if (entry.isDirectory()) continue;
            Path out = into.resolve(entry.getName()).normalize();
            if (!out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            if (entry.getName().startsWith("META-INF/services/") && Files.exists(out)) {
                // Service lists of several libraries share a name: keep every line.
                Files.write(out, jar.readAllBytes(), StandardOpenOption.APPEND);
            } else {
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * aapt 1 knows the resources of API 29: folders for API 30 and above are left out, the
     * `<id name=…/>` shorthand is written in full, and android:lStar, which it lacks, is dropped.
     */
    static void copyResource(ZipFile zip, ZipEntry entry, Path into) throws IOException {
        String folder = entry.getName().split("/")[1];
        Matcher version = Pattern.compile("-v(\\d+)").matcher(folder);
        if (version.find() && Integer.parseInt(version.group(1)) >= 30) return;
        Path out = into.resolve(entry.getName()).normalize();
        Files.createDirectories(out.getParent());
        byte[] bytes = zip.getInputStream(entry).readAllBytes();
        if (entry.getName().endsWith(".xml")) {
            String text = new String(bytes, StandardCharsets.UTF_8)
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        Files.write(out, bytes);
    }

    static boolean hasSymbols(ZipFile zip) throws IOException {
        ZipEntry symbols = zip.getEntry("R.txt");
        return symbols != null && zip.getInputStream(symbols).readAllBytes().length > 0;
    }

    static String manifestPackage(ZipFile zip) throws IOException {
        String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
        Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!pkg.find()) throw new IllegalStateException("no package in " + zip.getName());
        return pkg.group(1);
    }

    /** Pins every resource of the committed R class to its id. */
    static void writePublicXml(Path rJava, Path out) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Pattern classLine = Pattern.compile("class (\\w+) \\{");
        Pattern idLine = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = classLine.matcher(line);
            Matcher id = idLine.matcher(line);
            if (c.find() && !c.group(1).equals("R")) {
                type = c.group(1);
            } else if (id.find()) {
                // R turns the dots of a style's name into underscores.
                String name = type.equals("style") ? id.group(1).replace('_', '.') : id.group(1);
                xml.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"").append(id.group(2)).append("\"/>\n");
            }
        }
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n").toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> all = Files.walk(dir)) {
            for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
