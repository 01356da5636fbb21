/*
 * Turns the AAR list in args[0] into the resource inputs that compilation and the tests read, all
 * under target/. main runs the steps in a fixed order: it unpacks the AARs, writes public.xml from
 * the committed R.java, builds the small android package, runs aapt, and then swaps anim and attr
 * back in the APK and in the generated R classes. publicXml has to run before aapt, because aapt
 * reads gen-res. swapApk and the R.java rewrite have to run after aapt, because they edit its
 * output in place. Unpacked AAR directories are kept between runs through .done marker files,
 * while gen-res, the android stub and generated-sources/r are deleted and rebuilt on every run.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's resource step (run by Maven's antrun in generate-sources, argument: the AAR paths).
 * Unpacks each AAR (classes into target/classes, res rewritten for Debian's aapt v1), pins the
 * first commit's R.java ids with a generated public.xml, runs aapt over src/main/res and every
 * AAR's res into target/resources.ap_, writes the libraries' R classes and Robolectric's
 * test_config.properties.
 *
 * aapt v1 insists on attr being type 0x01, while R.java has anim = 0x01 and attr = 0x03: aapt is
 * given the two swapped, and the swap is undone in resources.arsc, in every compiled XML and in
 * the generated R classes.
 */
public class BuildResources {
    static final String APP_PACKAGE = "live.wireless.microphone.mic.bluetooth";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path TARGET = Paths.get("target");
    static final Path R_JAVA = Paths.get("src/main/java/live/wireless/microphone/mic/bluetooth/R.java");

    public static void main(String[] args) throws Exception {
        List<Path> aars = new ArrayList<>();
        Path classes = TARGET.resolve("classes"), testClasses = TARGET.resolve("test-classes");
        Files.createDirectories(classes);
        // args[0] is a path-separator list, and empty items from doubled or trailing separators
        // are skipped. Backslashes are turned into slashes first, so the androidx/test check also
        // matches Windows paths. Matching paths only add classes to target/test-classes; every
        // other path is an app AAR.
        for (String p : args[0].split(File.pathSeparator)) {
            if (p.isEmpty()) continue;
            if (!p.replace('\\', '/').contains("/androidx/test/")) aars.add(Paths.get(p));
            else if (!Files.exists(testClasses.resolve("androidx/test/.done"))) {
                // Robolectric's own AAR dependencies: classes only, for the tests.
                Path dir = TARGET.resolve("aar-test").resolve(Paths.get(p).getFileName().toString());
                unzip(Paths.get(p), dir);
                for (Path jar : listJars(dir)) unzipClasses(jar, testClasses);
            }
        }
        // The marker is created even when no test AAR was given, so test AARs that first appear in
        // a later run are not unpacked until target/test-classes/androidx/test/.done is deleted.
        Files.createDirectories(testClasses.resolve("androidx/test"));
        if (!Files.exists(testClasses.resolve("androidx/test/.done"))) Files.createFile(testClasses.resolve("androidx/test/.done"));
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = TARGET.resolve("aar").resolve(name);
            // The .done file is written only after every step succeeded, so a run that stopped
            // halfway leaves no marker, and the next run deletes the partial directory and unpacks
            // again. An AAR whose file name is unchanged is never unpacked again, even if its
            // contents changed.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir);
                for (Path jar : listJars(dir)) unzipClasses(jar, classes);
                rewriteRes(dir.resolve("res"), dir.resolve("res-aapt"));
                Files.createFile(dir.resolve(".done"));
            }
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            // The package attribute of each library manifest is kept once, in the order first
            // seen. It is passed to aapt as --extra-packages, so aapt also writes an R class for
            // each library package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            if (Files.isDirectory(dir.resolve("res-aapt"))) resDirs.add(dir.resolve("res-aapt"));
        }

        Path appRes = Paths.get("src/main/res");
        List<Path> allRes = new ArrayList<>();
        allRes.add(appRes);
        allRes.addAll(resDirs);
        Path genRes = TARGET.resolve("gen-res");
        deleteTree(genRes);
        Files.createDirectories(genRes.resolve("values"));
        // public.xml goes into its own res directory, gen-res, which is passed to aapt with -S
        // next to src/main/res.
        Files.writeString(genRes.resolve("values/public.xml"), publicXml(allRes));

        Path stub = buildAndroidStub();
        Path gen = TARGET.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = TARGET.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", FRAMEWORK, "-I", stub.toString(), "-M", "src/main/AndroidManifest.xml", "-A", "src/main/assets",
                "-S", appRes.toString(), "-S", genRes.toString()));
        // Each rewritten res-aapt directory is added after the app's res and gen-res, in the same
        // order as the AARs in args[0].
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", apk.toString()));
        run(cmd);

        // aapt has just written the ids with anim and attr swapped. swapApk gives resources.ap_
        // the ids that R.java uses, for example attr 0x7f03xxxx, and the loop below does the same
        // for the generated library R classes.
        swapApk(apk);
        // aapt's R class for the app itself is deleted, so the committed R.java at R_JAVA, whose
        // ids public.xml pinned, stays the only R class of the app.
        Files.delete(gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : s.filter(p -> p.toString().endsWith("R.java")).collect(Collectors.toList())) {
                // The swap is done in one pass of the matcher, so no id is swapped twice. For
                // example, 0x7f010004 becomes 0x7f030004 and 0x7f030004 becomes 0x7f010004; ids of
                // other types, such as 0x7f05xxxx, do not match and are kept.
                Matcher m = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})").matcher(Files.readString(p));
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
                m.appendTail(sb);
                Files.writeString(p, sb.toString());
            }
        }

        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Path assets = Paths.get("src/main/assets");
        Files.createDirectories(assets);
        // Every path is made absolute with abs, so the tests find the files whatever their working
        // directory is.
        Files.writeString(config, "android_resource_apk=" + abs(apk) + "\n"
                + "android_merged_manifest=" + abs(Paths.get("src/main/AndroidManifest.xml")) + "\n"
                + "android_merged_assets=" + abs(assets) + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Backslashes become slashes because a backslash is an escape character in a .properties file,
     * so a Windows path written as it is would be read wrongly.
     */
    static String abs(Path p) {
        return p.toAbsolutePath().normalize().toString().replace('\\', '/');
    }

    // ---------------------------------------------------------------- AARs

    static List<Path> listJars(Path dir) throws IOException {
        // classes.jar comes first and the libs jars follow in sorted name order. unzipClasses
        // replaces existing files, so when two jars hold a class of the same name, the jar later
        // in this list wins.
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, such as ../x, are skipped.
                // Directory entries are also skipped, because each file creates its own parent
                // directories.
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Only .class files are copied. Every jar of every AAR is merged into the same
                // classes tree, and module-info.class is left out of it.
                if (e.isDirectory() || !n.endsWith(".class") || n.endsWith("module-info.class")) continue;
                Path out = classes.resolve(n).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies an AAR's res, rewriting what aapt v1 can't read and leaving out -v30 and later dirs.
     * Macros are expanded where they are referenced.
     */
    static void rewriteRes(Path res, Path out) throws IOException {
        if (!Files.isDirectory(res)) return;
        Map<String, String> macros = new HashMap<>();
        try (Stream<Path> s = Files.walk(res)) {
            // Macros are collected from all values* directories before any file is copied, so a
            // reference can resolve to a macro that is defined in another file or directory.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL).matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : dirs.collect(Collectors.toList())) {
                String dn = d.getFileName().toString();
                // Only the first -v<number> in the directory name counts. For example, values-v31
                // (31) and layout-v30 are left out, while drawable-v21 and values-night-v8 are
                // copied.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(dn);
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        Path o = out.resolve(dn).resolve(f.getFileName().toString());
                        Files.createDirectories(o.getParent());
                        if (!f.toString().endsWith(".xml")) {
                            Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                            continue;
                        }
                        String x = Files.readString(f);
                        // Up to five passes let a macro whose value is itself a @macro/ reference
                        // resolve through that many levels. An unknown name is put back unchanged
                        // through getOrDefault, so it stays in the file after the fifth pass.
                        for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(x);
                            StringBuilder sb = new StringBuilder();
                            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                            m.appendTail(sb);
                            x = sb.toString();
                        }
                        if (dn.startsWith("values")) {
                            // In values files, macro definitions are removed and <id> tags become
                            // <item type="id">. A percent dimen becomes a fraction item, for
                            // example <dimen name="x">50%</dimen> becomes <item type="dimen"
                            // name="x" format="fraction">50%</item>.
                            x = x.replaceAll("(?s)<macro\\b.*?</macro>", "").replaceAll("<macro\\b[^>]*/>", "");
                            x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                            x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                            x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([0-9.]+%)</dimen>",
                                    "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                            // Only attr tags that name an android: attribute lose their format
                            // attribute; the attributes an AAR declares for itself keep theirs.
                            Matcher a = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(x);
                            StringBuilder sb = new StringBuilder();
                            while (a.find()) a.appendReplacement(sb, Matcher.quoteReplacement(a.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
                            a.appendTail(sb);
                            x = sb.toString();
                        } else {
                            // Outside values, every @id/ reference becomes @+id/, so aapt creates
                            // an id that is referenced without being declared.
                            x = x.replaceAll("\"@id/", "\"@+id/");
                        }
                        Files.writeString(o, x);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- public.xml

    /** One public line for each R.java entry that the resources define, anim and attr swapped. */
    static String publicXml(List<Path> resDirs) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        for (Path res : resDirs) collectDefined(res, defined);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
        // R_JAVA is read line by line, and each class line sets the type for the fields that
        // follow it. Fields of styleable are skipped, and so is any field that is not written as a
        // decimal int.
        for (String line : Files.readAllLines(R_JAVA)) {
            Matcher c = cls.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            if (type == null || type.equals("styleable") || !f.find()) continue;
            String name = f.group(1);
            Set<String> names = defined.getOrDefault(type, Set.of());
            String resName = names.contains(name) ? name : null;
            // R.java writes the dots of a style name as underscores. For example, the defined
            // style Theme.App is found from the field Theme_App and written with its dotted name.
            if (resName == null && type.equals("style")) {
                for (String n : names) if (n.replace('.', '_').equals(name)) resName = n;
            }
            // A name that R.java lists but that no res directory defines gets no public line,
            // because aapt would not accept a public entry for a resource that does not exist.
            if (resName == null) continue;
            int id = Integer.parseInt(f.group(2));
            int t = (id >> 16) & 0xff;
            // The type byte is swapped because aapt is given attr as type 1. For example, the
            // field 2130903040 (0x7f030000, attr) is written as 0x7f010000, and anim 0x7f010005 is
            // written as 0x7f030005.
            if (t == 1 || t == 3) id = (id & 0xff00ffff) | ((t == 1 ? 3 : 1) << 16);
            if (type.equals("id")) sb.append("  <item type=\"id\" name=\"").append(resName).append("\"/>\n");
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, resName, id));
        }
        return sb.append("</resources>\n").toString();
    }

    static void collectDefined(Path res, Map<String, Set<String>> defined) throws IOException {
        if (!Files.isDirectory(res)) return;
        // This matches the first tag of any element that has a name attribute, including the attr
        // tags inside declare-styleable. Names that start with android: are skipped below, because
        // they refer to framework attributes.
        Pattern named = Pattern.compile("<(\\w[\\w-]*)\\s+[^>]*?name=\"([^\"]+)\"[^>]*>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        Pattern plusId = Pattern.compile("@\\+id/([\\w.]+)");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                // Outside values, the type is the directory name up to the first dash, and the
                // name is the file name without its extension or .9. For example,
                // drawable-hdpi/btn.9.png gives drawable btn.
                String type = dir.split("-")[0];
                String file = f.getFileName().toString();
                String text = file.endsWith(".xml") ? Files.readString(f) : "";
                if (!type.equals("values")) {
                    add(defined, type, file.replaceAll("(\\.9)?\\.[^.]+$", ""));
                } else {
                    Matcher m = named.matcher(text);
                    while (m.find()) {
                        String tag = m.group(1), name = m.group(2);
                        if (name.startsWith("android:")) continue;
                        switch (tag) {
                            case "item": {
                                Matcher t = itemType.matcher(m.group());
                                if (t.find()) add(defined, t.group(1), name);
                                break;
                            }
                            case "string-array": case "integer-array": case "array": add(defined, "array", name); break;
                            // The names of enum and flag values are recorded as ids, and all array
                            // tags are grouped under the single type array.
                            case "enum": case "flag": add(defined, "id", name); break;
                            case "declare-styleable": case "public": case "eat-comment": break;
                            default: add(defined, tag, name);
                        }
                    }
                }
                // @+id/ references are searched in every XML file, layouts and values alike;
                // non-XML files have empty text and add no ids.
                Matcher id = plusId.matcher(text);
                while (id.find()) add(defined, "id", id.group(1));
            }
        }
    }

    static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new HashSet<>()).add(name);
    }

    /** A package "android" declaring android:lStar, which Debian's framework-res (API 29) lacks. */
    static Path buildAndroidStub() throws Exception {
        Path dir = TARGET.resolve("android-stub");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        // -x makes aapt give this package non-application ids, and public.xml pins lStar at the id
        // shown. main passes the apk with -I, so the app and AAR resources can reference
        // android:lStar.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources>\n"
                + "  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path apk = dir.resolve("android-stub.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ---------------------------------------------------------------- swapping anim and attr back

    static int swapId(int v) {
        // Ids outside package 0x7f, such as 0x01010647, and types other than 1 and 3 are returned
        // unchanged. For example, 0x7f010005 becomes 0x7f030005.
        if ((v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        return t == 1 ? (v & 0xff00ffff) | 0x30000 : t == 3 ? (v & 0xff00ffff) | 0x10000 : v;
    }

    /** A Res_value at off: references and attribute references get the swapped id. */
    static void swapValue(ByteBuffer b, int off) {
        int dataType = b.get(off + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) b.putInt(off + 4, swapId(b.getInt(off + 4)));
    }

    static void swapApk(Path apk) throws IOException {
        // Every entry is written to a temporary zip, and that zip replaces the APK only after the
        // whole copy has finished.
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapTable(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream needs the size and CRC of a STORED entry before the entry is
                // written, so STORED entries keep their method with these values filled in. Every
                // other entry is compressed with the default method.
                if (e.getMethod() == ZipEntry.STORED) {
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(data.length);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapTable(ByteBuffer b) {
        // The walk starts after the table header, whose length is the short at offset 2, and moves
        // through the chunks by the size stored at offset 4 of each one. Only chunks of type
        // 0x0200 are changed.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) swapPackage(b, pos);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int pkg) {
        int header = b.getShort(pkg + 2) & 0xffff, size = b.getInt(pkg + 4);
        // Only the package whose id is 0x7f is changed, which matches the 0x7f check in swapId.
        if (b.getInt(pkg + 8) != 0x7f) return;
        // Type names are in type id order: swap the offsets of "attr" (index 0) and "anim" (index 2).
        int types = pkg + b.getInt(pkg + 8 + 4 + 256);
        // The string index follows the header of the type-name pool, and offsets + 8 is its third
        // entry. So the name at index 0 and the name at index 2 trade places.
        int offsets = types + (b.getShort(types + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, first);
        for (int pos = pkg + header; pos < pkg + size; ) {
            int type = b.getShort(pos) & 0xffff, chunkHeader = b.getShort(pos + 2) & 0xffff, chunkSize = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                // Both chunk kinds keep their type id in the byte at offset 8; ids 1 and 3 are
                // swapped, so these chunks follow the swapped names.
                if (id == 1 || id == 3) b.put(pos + 8, (byte) (id == 1 ? 3 : 1));
            }
            if (type == 0x0201) {
                // count entry offsets follow the chunk header, and each one is relative to the
                // entries start at pos + 16; an offset of -1 means that index has no entry.
                int count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int o = b.getInt(pos + chunkHeader + 4 * i);
                    if (o == -1) continue;
                    int entry = entries + o;
                    int entrySize = b.getShort(entry) & 0xffff, flags = b.getShort(entry + 2) & 0xffff;
                    // Flag bit 1 marks a map entry. Its parent id is swapped, and each of the n
                    // 12-byte items has an attribute id, which is swapped, followed by a value.
                    // Any other entry has a single value right after its header.
                    if ((flags & 1) != 0) {
                        b.putInt(entry + 8, swapId(b.getInt(entry + 8)));
                        int n = b.getInt(entry + 12);
                        for (int j = 0, map = entry + entrySize; j < n; j++, map += 12) {
                            b.putInt(map, swapId(b.getInt(map)));
                            swapValue(b, map + 4);
                        }
                    } else {
                        swapValue(b, entry + entrySize);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    static void swapXml(ByteBuffer b) {
        // Chunks are walked as in swapTable. In a 0x0180 chunk, every 4-byte word is an id to
        // swap.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) b.putInt(p, swapId(b.getInt(p)));
            } else if (type == 0x0102) {
                int ext = pos + header;
                // An attribute's value sits 12 bytes into the attribute. The attributes start at
                // the offset read from ext + 8, and their stride is read from ext + 10.
                int start = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, ext + start + i * attrSize + 12);
            } else if (type == 0x0104) {
                swapValue(b, pos + header + 4);
            }
            pos += size;
        }
    }

    // ---------------------------------------------------------------- helpers

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout, and all output is read before waitFor, so the child
        // process cannot stall on a full output pipe. A nonzero exit stops the build with the
        // command in the message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // The android stub's attr lies past framework-res's last attr: aapt warns at each use.
            r.lines().filter(l -> !l.contains("0x01010647") && !l.contains("ResTable_typeSpec entry count")).forEach(System.out::println);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child before its parent; for example, a/b/c is deleted
            // before a/b, and a/b before a, so each directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
