/*
 * Work is cached under target/android. Each AAR is unpacked only when its folder there is missing.
 * The resource link runs only when something under src/main outside java folders is newer than the
 * app's compiled R class. Each library's R.txt decides which symbols its R class gets, while the
 * one app link's R.txt gives their values, so every generated R shares one set of ids. main sets
 * the static paths before any helper reads them, and it rewrites the properties file on every run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by Maven in generate-sources (java tools/AndroidBuild.java target):
 * unpacks the AARs' classes into target/classes (test AARs into target/test-classes),
 * links the app's and the libraries' resources with Debian's aapt into target/resources.ap_,
 * compiles R for the app and for each library package, and writes the test_config.properties
 * through which Robolectric finds the resources.
 */
public class AndroidBuild {
    /**
     * Passed to aapt as -I so references to android: resources resolve; the file must exist on the
     * build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once in main from the first argument; compile also writes the generated R classes into
     * classes.
     */
    static Path target, classes, work;

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        classes = target.resolve("classes");
        work = target.resolve("android");
        Files.createDirectories(classes);
        List<Path> aars = list(target.resolve("aars"), ".aar");
        List<Path> libRes = new ArrayList<>();
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        for (Path aar : aars) {
            // The folder is named after the AAR without its suffix, e.g. target/aars/foo-1.0.aar
            // unpacks to target/android/aar/foo-1.0; an existing folder means it was unpacked
            // earlier, so its classes are not copied again.
            Path out = work.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            if (!Files.exists(out)) unpackAar(aar, out, classes);
            if (Files.isDirectory(out.resolve("res"))) libRes.add(out.resolve("res"));
            Path rtxt = out.resolve("R.txt");
            String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
            // Only libraries with a non-empty R.txt and a package get an R; a later AAR with the
            // same package replaces the earlier R.txt but keeps the first entry's place in the
            // map.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && pkg != null) libSymbols.put(pkg, rtxt);
        }
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(testClasses);
        // Test AARs supply classes only; their resources are never linked.
        for (Path aar : list(target.resolve("test-aars"), ".aar")) {
            Path out = work.resolve("test-aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            if (!Files.exists(out)) unpackAar(aar, out, testClasses);
        }

        Path project = target.getParent();
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path res = project.resolve("src/main/res");
        Path assets = project.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        Path stamp = classes.resolve("com/cyralix/caltanor/R.class");
        // R.class serves as the stamp: the link reruns when it is absent or when any non-java file
        // under src/main is newer, e.g. an edited string in res. Only src/main is checked, not the
        // unpacked AARs.
        if (!Files.exists(stamp) || newest(project.resolve("src/main")) > Files.getLastModifiedTime(stamp).toMillis()) {
            Path gen = work.resolve("r-gen");
            // Cleared so that R sources of libraries no longer present are not compiled again.
            deleteTree(gen);
            Files.createDirectories(gen);
            // -m with -J writes the app's R.java into package folders under gen,
            // --output-text-symbols writes R.txt into work for readSymbols below, and
            // --auto-add-overlay admits resources found only in the later -S folders.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", FRAMEWORK, "-F", apk.toString(), "-m", "-J", gen.toString(), "--output-text-symbols", work.toString()));
            // The app's res is the first -S folder, so aapt prefers its resources over a library's
            // of the same name.
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
            for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
            if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
            run(cmd);
            // Keys such as "string app_name" map to the final ids of this one link.
            Map<String, String> values = readSymbols(work.resolve("R.txt"));
            for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
                // aapt already wrote the app package's R.java into gen, and writing another would
                // overwrite it.
                if (lib.getKey().equals("com.cyralix.caltanor")) continue;
                writeLibraryR(lib.getKey(), lib.getValue(), values, gen);
            }
            compile(gen);
        }
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Written even when the link was skipped; the paths are absolute because target was made
        // absolute.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
            + "\nandroid_custom_package=com.cyralix.caltanor\n");
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the order of AARs, and with it the order of library -S folders and of
            // libSymbols.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            // Files in any java folder are skipped, so source edits alone never relink resources;
            // a missing folder gives 0.
            return s.filter(p -> !p.toString().contains("/java/")).mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    /** Extracts the AAR, then its classes.jar and libs/*.jar into the given classes folder. */
    static void unpackAar(Path aar, Path out, Path classesDir) throws IOException {
        // Built in a .tmp sibling and moved into place only at the end, so a failed unpack leaves
        // no out folder and is retried on the next run.
        Path tmp = Paths.get(out + ".tmp");
        deleteTree(tmp);
        unzip(new FileInputStream(aar.toFile()), tmp);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(tmp.resolve("classes.jar"))) jars.add(tmp.resolve("classes.jar"));
        jars.addAll(list(tmp.resolve("libs"), ".jar"));
        // Jar contents merge into one classes folder; a later jar's file at the same path replaces
        // the earlier one.
        for (Path jar : jars) unzip(new FileInputStream(jar.toFile()), classesDir);
        if (Files.isDirectory(tmp.resolve("res"))) rewriteForAapt1(tmp.resolve("res"));
        Files.move(tmp, out);
    }

    /** Rewrites the newer resource syntax that aapt v1 rejects into the older forms that mean the same. */
    static void rewriteForAapt1(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> st = Files.walk(res)) {
            xmls = st.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        // Captures a macro's name and text; the trailing whitespace is matched too, so removing
        // the element leaves no blank line.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        // Macros from all files are gathered first, because a macro may be used in a file other
        // than the one that defines it.
        for (Path x : xmls) {
            Matcher m = macro.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path x : xmls) {
            String s = Files.readString(x), t = macro.matcher(s).replaceAll("");
            // E.g. a macro card_radius with text 4dp turns @macro/card_radius into 4dp.
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
            if (x.getParent().getFileName().toString().startsWith("values")) {
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only dimens whose text ends in %, such as 50%, are rewritten; values like 8dp
                // stay dimen elements.
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // A format on an android: attribute is dropped, leaving a bare reference; this
                // line handles format after name, the next one format directly after attr.
                t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            } else if (x.getParent().getFileName().toString().startsWith("layout")) {
                // In layouts every @id/ reference becomes @+id/, which declares the id when no
                // values file does.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not written, so their timestamps stay as they were.
            if (!t.equals(s)) Files.writeString(x, t);
        }
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Other META-INF entries are skipped, but services entries are kept so
                // ServiceLoader registrations survive the merge.
                if (e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services")) continue;
                Path p = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dest, such as ../x, are skipped.
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package attribute anywhere in the file; gives null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** aapt's R.txt: "int type name value" or "int[] styleable name { ... }", keyed by "type name". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // E.g. "int string app_name 0x7f0a0001" is keyed "string app_name"; the limit of 4
            // keeps a styleable's { ... } list whole in the last field.
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        return values;
    }

    /** An R for a library package with that library's own symbols and this link's values. */
    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> values, Path gen) throws IOException {
        // TreeMap orders the nested classes by type name, e.g. attr before string.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than three fields are skipped, and a symbol missing from the app
            // link is dropped rather than given the library's own value.
            if (f.length < 3) continue;
            String value = values.get(f[1] + " " + f[2]);
            if (value == null) continue;
            // f[0] keeps the declared type, int or int[], so a styleable becomes an int[] field
            // whose initialiser is the { ... } text.
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }

    static void compile(Path gen) throws IOException {
        List<File> sources;
        try (Stream<Path> s = Files.walk(gen)) {
            sources = s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            // -proc:none skips annotation processing; output goes to the classes folder, where
            // R.class is the stamp main checks, and with no writer given, diagnostics go to
            // stderr.
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "-proc:none"), null,
                fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R did not compile");
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // inheritIO shows aapt's output in the build log; a nonzero exit fails the build and names
        // only the first two words, e.g. failed: aapt package.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
