/*
 * Turns the app's AAR dependencies and its own res folder into one linked resource package plus
 * the R sources the Java build compiles against, running aapt2 (and aapt, only while its cached
 * attribute list is absent) as external processes. main works in a fixed order: a freshness check
 * against the linked package, then unpacking each AAR, rewriting and compiling library resources,
 * compiling a generated attrs file and the app's resources, one aapt2 link, and last the
 * per-library R files. Helpers share the static base and target paths, which main must set before
 * calling them. A failing tool run stops the build with an exception.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build tool run by the pom in generate-sources (java tools/BuildResources.java BASEDIR FRAMEWORK_APK).
 * 1. Unpacks each AAR of target/aars: its classes into target/classes (androidx.test ones into target/test-classes),
 *    its res/ rewritten for Debian's aapt2 (API 29 framework) and compiled.
 * 2. Links the libraries' and the app's resources into target/res/resources.ap_ with the app's R (also under the
 *    module packages) and writes each library's R with only its own symbols.
 */
public class BuildResources {
    /**
     * Set by main from the first argument; every helper resolves its paths against these, so they
     * are null until main runs.
     */
    static Path base, target;
    static final String APP_PACKAGE = "vn.galnodex.longan";
    /**
     * Colon-separated, the form aapt2 link takes for --extra-packages; writeLibraryR splits it on
     * ':' to skip these packages.
     */
    static final String EXTRA_PACKAGES = "vn.go.fenvibex:app.car.main:app.weather.forecast:app.calendar.lunar";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String framework = args[1];

        // The modification time of this file is the build stamp: the whole step is skipped when no
        // input is newer.
        Path apk = target.resolve("res/resources.ap_");
        List<String> aars = aarOrder();
        List<Path> inputs = new ArrayList<>();
        inputs.add(base.resolve("tools/BuildResources.java"));
        inputs.add(base.resolve("src/main/AndroidManifest.xml"));
        inputs.add(base.resolve("pom.xml"));
        inputs.add(base.resolve("src/main/java/app/resources/ids/ResourceIds.java"));
        // Every regular file under the app's res and the downloaded AARs counts as an input, so
        // touching any resource or AAR forces a full rebuild.
        for (Path dir : List.of(base.resolve("src/main/res"), target.resolve("aars"))) {
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) { s.filter(Files::isRegularFile).forEach(inputs::add); }
        }
        // The skip is taken only while the unpacked androidx classes and the generated R sources
        // from an earlier run still exist.
        if (Files.exists(apk) && Files.isDirectory(target.resolve("classes/androidx")) && Files.isDirectory(target.resolve("generated-sources/r"))) {
            long t = Files.getLastModifiedTime(apk).toMillis();
            boolean fresh = true;
            // Example: package written at 1000 ms and pom.xml touched at 1200 ms gives fresh=false
            // and a rebuild; equal times still count as fresh.
            for (Path p : inputs) if (Files.getLastModifiedTime(p).toMillis() > t) { fresh = false; break; }
            if (fresh) { System.out.println("[resources] up to date"); return; }
        }
        Set<String> frameworkAttrs = frameworkAttrs(framework);
        Path work = target.resolve("aar");
        // The unpack area is wiped so files of an AAR dropped from the pom do not linger.
        deleteTree(work);
        Set<String> renamedAttrs = new TreeSet<>();
        List<String> linkArgs = new ArrayList<>();
        Map<String, List<Path>> libSymbols = new LinkedHashMap<>();
        for (String aar : aars) {
            Path file = target.resolve("aars/" + aar + ".aar");
            if (!Files.exists(file)) throw new IllegalStateException("missing " + file);
            Path dir = work.resolve(aar);
            unzip(file, dir);
            // androidx.test AARs only feed test classes: after unpacking, the loop continues
            // before any R.txt or resource handling.
            Path classesOut = target.resolve(aar.startsWith("androidx.test.") ? "test-classes" : "classes");
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(j, classesOut);
                }
            if (aar.startsWith("androidx.test.")) continue;
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Several AARs can share one manifest package, so their R.txt files are gathered in a
            // list per package; an AAR without a package or R.txt gets no library R.
            if (pkg != null && Files.exists(dir.resolve("R.txt")))
                libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            Path res = dir.resolve("res");
            // An AAR without res, or with only empty directories, adds no -R input to the link.
            if (!Files.isDirectory(res) || isEmpty(res)) continue;
            Path fixed = dir.resolve("res-fixed");
            rewriteLibraryRes(res, fixed, frameworkAttrs, renamedAttrs);
            Path zip = dir.resolve("res.zip");
            // Zips are appended in aarOrder, and for aapt2 link the last conflicting -R input
            // takes precedence, so later AARs override earlier ones.
            run("aapt2", "compile", "--dir", fixed.toString(), "-o", zip.toString());
            linkArgs.add("-R");
            linkArgs.add(zip.toString());
        }
        // app attributes standing in for framework attributes that API 29 lacks, so styleable fields keep their names
        Path extra = target.resolve("gen-res/extra");
        deleteTree(extra);
        StringBuilder sb = new StringBuilder("<resources>\n");
        // Built only after the loop because rewriteLibraryRes fills renamedAttrs; each attr allows
        // every common format so any value a library gives it still compiles.
        for (String a : renamedAttrs) sb.append("  <attr name=\"android_").append(a).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
        write(extra.resolve("values/attrs.xml"), sb.append("</resources>\n").toString());
        Path extraZip = target.resolve("gen-res/extra.zip");
        run("aapt2", "compile", "--dir", extra.toString(), "-o", extraZip.toString());
        // Inserting at index 0 twice yields "-R", zip at the front, giving these generated attrs
        // the lowest precedence.
        linkArgs.add(0, extraZip.toString());
        linkArgs.add(0, "-R");
        // the app's own resources, with the ids that the code reads through ResourceIds pinned to their numbers
        Path appRes = target.resolve("gen-res/app");
        deleteTree(appRes);
        if (Files.isDirectory(base.resolve("src/main/res"))) copyTree(base.resolve("src/main/res"), appRes);
        // public.xml goes into the copy, never into src/main/res.
        write(appRes.resolve("values/public.xml"), pinnedIds());
        Path appZip = target.resolve("gen-res/app.zip");
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString());
        // Appended last, so the app's resources take precedence over every library's.
        linkArgs.add("-R");
        linkArgs.add(appZip.toString());

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // --java writes the app's R, and the same R under each extra package, into gen; the text
        // symbols file holds the final ids that writeLibraryR copies; -I supplies the framework
        // for android: references.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework, "--manifest",
                base.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay", "--no-version-vectors",
                "--java", gen.toString(), "--output-text-symbols", target.resolve("res/R.txt").toString(),
                "--extra-packages", EXTRA_PACKAGES, "-o", apk.toString()));
        link.addAll(linkArgs);
        run(link.toArray(new String[0]));
        // Must follow the link, since it reads the ids the link just wrote.
        writeLibraryR(gen, libSymbols, target.resolve("res/R.txt"));
        System.out.println("[resources] linked " + apk);
    }

    /** The AARs in the pom's order: lowest resource priority first. */
    static List<String> aarOrder() throws IOException {
        String pom = Files.readString(base.resolve("pom.xml"));
        // Only a dependency written on one line with no spaces between tags and type aar matches;
        // example: groupId androidx.core and artifactId core gives androidx.core.core, the file
        // name expected under target/aars.
        Matcher m = Pattern.compile("<dependency><groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>[^<]+</version><type>aar</type>").matcher(pom);
        List<String> list = new ArrayList<>();
        while (m.find()) list.add(m.group(1) + "." + m.group(2));
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // androidx.test AARs come from the aars folder by file name, sorted, after the pom's
            // list.
            s.map(p -> p.getFileName().toString().replaceAll("\\.aar$", "")).filter(n -> n.startsWith("androidx.test.")).sorted().forEach(list::add);
        }
        return list;
    }

    static Set<String> frameworkAttrs(String framework) throws Exception {
        Path cache = target.resolve("framework-attrs.txt");
        // The list is cached and never refreshed, so a different framework file keeps the old list
        // until the cache is deleted.
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
            Set<String> attrs = new TreeSet<>();
            Pattern attr = Pattern.compile("android:attr/(\\w+)");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = attr.matcher(line);
                    // A name counts only from lines that contain "spec resource" and an
                    // android:attr reference.
                    if (line.contains("spec resource") && m.find()) attrs.add(m.group(1));
                }
            }
            p.waitFor();
            Files.createDirectories(cache.getParent());
            Files.write(cache, attrs);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    /**
     * Finds a platform-version qualifier followed by a dash or the end: values-v31 and
     * values-night-v31 give 31.
     */
    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)(-|$)");

    static void rewriteLibraryRes(Path res, Path out, Set<String> known, Set<String> renamed) throws IOException {
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // First pass collects the macros of every values* XML, so a file may use a macro declared
        // in another file.
        for (Path f : files) {
            if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dirName = f.getParent().getFileName().toString();
            Matcher q = QUALIFIER_V.matcher(dirName);
            // Directories for API 30 and above are dropped whole, since the link runs against the
            // API 29 framework; values-v31 is skipped, values-v21 kept.
            if (q.find() && Integer.parseInt(q.group(1)) >= 30) continue;
            Path dest = out.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
            String text = Files.readString(f);
            // Macro definitions are removed from the copy; up to five passes resolve macros that
            // expand to other macros, and an unknown name stays as written.
            text = macro.matcher(text).replaceAll("");
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
                StringBuffer b = new StringBuffer();
                while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                m.appendTail(b);
                text = b.toString();
            }
            // style items of framework attributes API 29 lacks
            Matcher item = Pattern.compile("<item name=\"android:(\\w+)\"(?:\\s*/>|[^>]*>.*?</item>)", Pattern.DOTALL).matcher(text);
            StringBuffer b = new StringBuffer();
            while (item.find()) item.appendReplacement(b, known.contains(item.group(1)) ? Matcher.quoteReplacement(item.group(0)) : "");
            item.appendTail(b);
            text = b.toString();
            // styleable entries: become app attributes named android_X
            Matcher attr = Pattern.compile("<attr name=\"android:(\\w+)\"").matcher(text);
            b = new StringBuffer();
            while (attr.find()) {
                // Each renamed name is recorded so main declares one app attribute per name across
                // all libraries; example: unknown android:foo becomes android_foo.
                if (known.contains(attr.group(1))) attr.appendReplacement(b, Matcher.quoteReplacement(attr.group(0)));
                else { renamed.add(attr.group(1)); attr.appendReplacement(b, "<attr name=\"android_" + attr.group(1) + "\""); }
            }
            attr.appendTail(b);
            text = b.toString();
            // XML attributes of such names
            Matcher xa = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(text);
            b = new StringBuffer();
            while (xa.find()) xa.appendReplacement(b, known.contains(xa.group(1)) ? Matcher.quoteReplacement(xa.group(0)) : "");
            xa.appendTail(b);
            Files.writeString(dest, b.toString());
        }
    }

    static String pinnedIds() throws IOException {
        String ids = Files.readString(base.resolve("src/main/java/app/resources/ids/ResourceIds.java"));
        Map<String, Integer> value = new HashMap<>();
        // Only constants written as int NAME = decimal digits are read.
        Matcher m = Pattern.compile("int (\\w+) = (\\d+);").matcher(ids);
        while (m.find()) value.put(m.group(1), Integer.parseInt(m.group(2)));
        // Only constants referenced as ResourceIds.NAME in some other source file are pinned, in
        // sorted order.
        Set<String> used = new TreeSet<>();
        try (Stream<Path> s = Files.walk(base.resolve("src/main/java"))) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                if (p.endsWith("ResourceIds.java")) continue;
                Matcher u = Pattern.compile("ResourceIds\\.(\\w+)").matcher(Files.readString(p));
                while (u.find()) if (value.containsKey(u.group(1))) used.add(u.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (String n : used) sb.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
        // Each used name is declared as an id, then fixed to its constant as eight hex digits;
        // example: 2131230720 becomes 0x7f080000.
        for (String n : used) sb.append(String.format("  <public type=\"id\" name=\"%s\" id=\"0x%08x\"/>%n", n, value.get(n)));
        return sb.append("</resources>\n").toString();
    }

    /** Each library's R: only the symbols of its own R.txt, with the values of the app's. */
    static void writeLibraryR(Path gen, Map<String, List<Path>> libs, Path appSymbols) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            // R.txt lines read value type, resource type, name, value; the key is resource type
            // plus name, mapped to the whole line.
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], line);
        }
        // The app and extra packages already get their R from the link's --java output, so they
        // are skipped here.
        Set<String> own = new HashSet<>(Arrays.asList(APP_PACKAGE));
        own.addAll(Arrays.asList(EXTRA_PACKAGES.split(":")));
        for (Map.Entry<String, List<Path>> e : libs.entrySet()) {
            if (own.contains(e.getKey())) continue;
            Map<String, Set<String>> byType = new TreeMap<>();
            // Names from all R.txt files of one package are merged and sorted by type, then by
            // name.
            for (Path txt : e.getValue())
                for (String line : Files.readAllLines(txt)) {
                    String[] p = line.split(" ", 4);
                    if (p.length == 4) byType.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    String line = values.get(t.getKey() + " " + name);
                    // A library symbol absent from the app's R.txt is left out rather than given
                    // its library value.
                    if (line == null) continue;
                    String[] p = line.split(" ", 4);
                    String v = p[3].trim();
                    // Styleable arrays keep the app's brace list as value; everything else,
                    // styleable indexes included, is written as int.
                    if (p[0].equals("int[]")) sb.append("    public static final int[] ").append(name).append(" = ").append(v).append(";\n");
                    else sb.append("    public static final int ").append(name).append(" = ").append(v).append(";\n");
                }
                sb.append("  }\n");
            }
            // Example: package androidx.core gives androidx/core/R.java under gen.
            write(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), sb.append("}\n").toString());
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package attribute in the manifest text is taken, without XML parsing.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // Entries whose normalised path would leave out, such as ../x, are skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                // Existing files are replaced, so a later AAR overwrites same-named classes of an
                // earlier one in the shared classes folder.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read fully before waitFor so a tool that fills the pipe cannot block; it is
        // printed only on failure, and the message keeps the first 300 characters of the command.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(output);
            throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
        }
    }

    static boolean isEmpty(Path dir) throws IOException {
        // True when the tree holds no regular file, even if it has subdirectories.
        try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = to.resolve(from.relativize(p).toString());
                Files.createDirectories(dest.getParent());
                // Files.copy without options fails when dest exists, so main deletes the target
                // tree before calling this.
                Files.copy(p, dest);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
