/*
 * Reads the lists of AAR paths that Maven wrote, merges each AAR's jars into a class output
 * directory, extracts resources from main-scope AARs, and collects the packages of libraries that
 * need an R class, all before a single aapt run. A stamp of the inputs is compared first, and an
 * unchanged stamp skips all the work. Class bytes pass through an ASM remapper only when their jar
 * needs renaming. The type map for that renaming is parsed once into a static field shared by all
 * later calls.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step run by Maven in generate-sources (see pom.xml): Maven puts no AAR on a class path, so
 * this unpacks each AAR's classes into target/classes (test-scope AARs into target/test-classes),
 * rewrites old support-library references to androidx (jetifier's type map), and runs Debian's
 * aapt once over the app's and the libraries' resources to make every R class and the resource
 * package Robolectric loads.
 * Arguments: basedir, aapt -I framework apk.
 */
public class AarBuild {
    /**
     * Both are set at the start of main, and target is always base/target.
     */
    static Path base, target;
    /**
     * Null until the first jetify call fills it; every later class reuses the same map.
     */
    static Map<String, String> jetifierTypes;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        String framework = args[1];
        // main is checked against all, so an AAR listed only in all goes to test-classes and
        // contributes no resources and no package.
        List<String> main = readList(target.resolve("aars-main.txt"));
        List<String> all = readList(target.resolve("aars-all.txt"));
        Path res = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        // The stamp is the newline-joined AAR list followed by one "path size mtime" line per
        // file, so changing the list, any resource, the manifest or this source makes it differ.
        StringBuilder stamp = new StringBuilder(String.join("\n", all)).append('\n');
        try (Stream<Path> files = Stream.concat(Files.walk(res), Stream.of(manifest, base.resolve("tools/AarBuild.java")))) {
            files.filter(Files::isRegularFile).sorted().forEach(p ->
                    stamp.append(p).append(' ').append(p.toFile().length()).append(' ').append(p.toFile().lastModified()).append('\n'));
        }
        Path stampFile = target.resolve("aar-build.stamp");
        // Also requiring classes/androidx means a cleaned classes directory forces a rebuild even
        // when an old stamp survives.
        if (Files.exists(stampFile) && Files.exists(target.resolve("classes/androidx"))
                && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp.toString())) {
            System.out.println("AarBuild: up to date");
            return;
        }

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String aar : all) {
            boolean isMain = main.contains(aar);
            Path out = target.resolve(isMain ? "classes" : "test-classes");
            // For example, /repo/core-1.0.0.aar gives core-1.0.0, which becomes the directory
            // target/aars/core-1.0.0.
            String name = new File(aar).getName().replaceAll("\\.aar$", "");
            Path unpacked = target.resolve("aars").resolve(name);
            String pkg = null;
            boolean hasR = false;
            for (Map.Entry<String, byte[]> e : unzip(Files.readAllBytes(Paths.get(aar))).entrySet()) {
                String entry = e.getKey();
                if (entry.equals("classes.jar") || (entry.startsWith("libs/") && entry.endsWith(".jar"))) {
                    copyClasses(unzip(e.getValue()), out);
                } else if (isMain && entry.startsWith("res/")) {
                    // Only .xml resources go through fixResource; binary files such as PNGs are
                    // written unchanged.
                    write(unpacked.resolve(entry), entry.endsWith(".xml") ? fixResource(entry, e.getValue()) : e.getValue());
                } else if (entry.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(e.getValue(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (entry.equals("R.txt")) {
                    // An empty R.txt means the library declares no resources, so its package gets
                    // no R class.
                    hasR = e.getValue().length > 0;
                }
            }
            if (isMain && Files.isDirectory(unpacked.resolve("res"))) resDirs.add(unpacked.resolve("res").toString());
            // the project carries its own androidx.cardview.R: no second one is generated
            if (isMain && hasR && pkg != null && !pkg.equals("androidx.cardview")) packages.add(pkg);
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m puts the generated R sources in package directories under gen, and --auto-add-overlay
        // lets library resource directories add resources that the app's own res does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", res.toString()));
        // The library directories follow the app's res in AAR list order, so the app's own
        // resources are scanned first.
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The stamp is written only after aapt succeeds, so a failed run is redone in full next
        // time.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.write(stampFile, stamp.toString().getBytes(StandardCharsets.UTF_8));
        // The +1 counts the app's own package, which aapt takes from the manifest rather than from
        // --extra-packages.
        System.out.println("AarBuild: " + all.size() + " AARs, R for " + (packages.size() + 1) + " packages");
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        // The file holds a path-separator-joined list. trim drops the trailing newline and empty
        // pieces are skipped, so an empty file yields an empty list.
        for (String s : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Directory entries are skipped. readAll stops at the end of the current entry
                // because ZipInputStream reports end of stream at each entry boundary.
                if (!e.isDirectory()) entries.put(e.getName(), readAll(in));
            }
        }
        return entries;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void write(Path file, byte[] data) throws IOException {
        // Parents are created for nested paths such as res/values/values.xml or deep class
        // packages.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /**
     * Copies a jar's classes; a jar compiled against the old support library (it references
     * android/support/ and defines no androidx class) is rewritten to the androidx names.
     */
    static void copyClasses(Map<String, byte[]> jar, Path out) throws IOException {
        boolean jetify = false, definesAndroidx = false;
        for (Map.Entry<String, byte[]> e : jar.entrySet()) {
            if (e.getKey().startsWith("androidx/")) definesAndroidx = true;
            // ISO_8859_1 maps every byte to exactly one char, so the raw class bytes can be
            // searched for the ASCII text android/support/ without decoding errors.
            if (e.getKey().endsWith(".class") && new String(e.getValue(), StandardCharsets.ISO_8859_1).contains("android/support/")) jetify = true;
        }
        jetify &= !definesAndroidx;
        for (Map.Entry<String, byte[]> e : jar.entrySet()) {
            // META-INF entries are dropped so manifests and signature files from many jars do not
            // overwrite each other in the output directory.
            if (e.getKey().startsWith("META-INF/")) continue;
            byte[] data = e.getValue();
            if (jetify && e.getKey().endsWith(".class")) data = jetify(data);
            write(out.resolve(e.getKey()), data);
        }
    }

    static byte[] jetify(byte[] classFile) throws IOException {
        if (jetifierTypes == null) {
            String config;
            try (InputStream in = AarBuild.class.getClassLoader().getResourceAsStream("default.generated.config")) {
                config = new String(readAll(in), StandardCharsets.UTF_8);
            }
            // Cutting the text to the span between "map": { and "proGuardMap" keeps the regex from
            // matching entries in other sections.
            config = config.substring(config.indexOf("\"map\": {"), config.indexOf("\"proGuardMap\""));
            jetifierTypes = new HashMap<>();
            // Only keys starting with android/ are kept, and each value is the replacement
            // internal name.
            Matcher m = Pattern.compile("\"(android/[^\"]+)\": \"([^\"]+)\"").matcher(config);
            while (m.find()) jetifierTypes.put(m.group(1), m.group(2));
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Inner classes are mapped through their outer name: if android/support/X maps to
                // Z, then android/support/X$Y becomes Z$Y. Unmapped names are returned unchanged.
                int inner = name.indexOf('$');
                String outer = inner < 0 ? name : name.substring(0, inner);
                String mapped = jetifierTypes.get(outer);
                return mapped == null ? name : mapped + (inner < 0 ? "" : name.substring(inner));
            }
        };
        // With flags 0 the writer recomputes neither frames nor max stack, so it never has to load
        // other classes to find common supertypes.
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(classFile).accept(new ClassRemapper(writer, remapper), 0);
        return writer.toByteArray();
    }

    /**
     * Rewrites the aapt2-only forms in library resources that Debian's aapt v1 rejects.
     */
    static byte[] fixResource(String entry, byte[] data) {
        String xml = new String(data, StandardCharsets.UTF_8);
        // <id name="x"/> becomes <item type="id" name="x"/>, the format is dropped from redeclared
        // android: attributes in either attribute order, and "@id/ becomes "@+id/ so a referenced
        // id is created if nothing else declares it.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                .replace("\"@id/", "\"@+id/");
        return xml.getBytes(StandardCharsets.UTF_8);
    }
}
