/*
 * Prepares generated sources for an Android build that runs aapt directly. main walks every AAR
 * under target/aars. It unpacks each AAR's jars into target/classes, copies its resources into
 * target/aar-res/<aar name> and collects the package names from the AAR manifests. It then runs
 * aapt on the app's resources plus each AAR's resource folder and the collected packages, which
 * writes R sources under GEN and target/resources.ap_. Only after aapt exits with 0 does
 * writeBindings turn each layout in src/main/res/layout into a view-binding class whose fields
 * come from that layout's @+id elements.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs' classes onto target/classes,
 * runs Debian's aapt for R and the resource apk, and writes one binding class per layout.
 */
public class Prepare {
    static final Path TARGET = Path.of("target");
    static final Path GEN = TARGET.resolve("generated-sources/gen");
    /**
     * Namespace URI of the android: attributes; with the namespace-aware parser in writeBindings,
     * getAttributeNS finds android:id under any prefix bound to it.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        Files.createDirectories(GEN);
        // -J sends the R sources into GEN and -m puts them in package folders there, -F names the
        // resource package written into target, and -f overwrites output left by an earlier run.
        // More -S folders and --extra-packages are appended below, so this list must stay mutable.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", GEN.toString(), "-F", TARGET.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        File[] aars = TARGET.resolve("aars").toFile().listFiles();
        // A missing aars folder makes listFiles return null; the empty array then lets aapt run on
        // the app's own resources alone.
        for (File aar : aars == null ? new File[0] : aars) {
            Path res = TARGET.resolve("aar-res").resolve(aar.getName());
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String name = e.getName();
                    // classes.jar and any jar under libs/ are unpacked into target/classes, and a
                    // later jar overwrites a same-named class file from an earlier one.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), TARGET.resolve("classes"));
                    } else if (name.startsWith("res/") && !e.isDirectory() && !aar.getName().startsWith("utilcodex")) {
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (name.startsWith("res/values")) {
                            // Short id declarations in values files are rewritten to the item
                            // form, e.g. <id name="foo"/> becomes <item type="id" name="foo"/>;
                            // all other text is left as is.
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Path out = res.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.write(out, data);
                        hasRes = true;
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        // The first package attribute of each AAR manifest is kept once, even when
                        // several AARs share a package.
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
            // Only an AAR that produced at least one resource file adds an -S folder, so aapt is
            // never pointed at a folder that was never created.
            if (hasRes) aapt.addAll(List.of("-S", res.resolve("res").toString()));
        }
        // Packages are joined with colons, e.g. a.b and c.d give "a.b:c.d", so aapt also writes an
        // R class for each library package.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // inheritIO shows aapt's output in the build log; a non-zero exit throws, failing the step
        // before any binding class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeBindings();
    }

    static void unjar(InputStream in, Path dir) throws Exception {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            // Entries are read from the stream in order, and readAllBytes stops at the end of the
            // current entry, so each file gets only its own bytes.
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Directory entries are skipped because parent folders are made per file, and
                // META-INF entries are kept out of target/classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, jar.readAllBytes());
            }
        }
    }

    /**
     * Joins underscore-separated parts, upper-casing the first letter of each part except the very
     * first when upper is false; the rest of each part keeps its case. E.g. ("activity_tool",
     * true) gives ActivityTool and ("tv_edit_name", false) gives tvEditName; empty parts from
     * doubled underscores are dropped.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part.charAt(0) : Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    /**
     * A dotted tag is taken as a full class name. The four view types listed live in android.view,
     * and every other bare tag is placed in android.widget, e.g. TextView becomes
     * android.widget.TextView.
     */
    static String type(String tag) {
        if (tag.contains(".")) return tag;
        return (List.of("View", "ViewGroup", "SurfaceView", "TextureView").contains(tag) ? "android.view." : "android.widget.") + tag;
    }

    static void writeBindings() throws Exception {
        // Takes the app package from the manifest; the greedy (?s).* before it makes the last
        // package="..." in the file win.
        String pkg = Files.readString(Path.of("src/main/AndroidManifest.xml")).replaceAll("(?s).*package=\"([^\"]+)\".*", "$1");
        Path dir = GEN.resolve(pkg.replace('.', '/')).resolve("databinding");
        Files.createDirectories(dir);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed so that getAttributeNS can match android:id by its namespace.
        factory.setNamespaceAware(true);
        for (File layout : new File("src/main/res/layout").listFiles()) {
            String file = layout.getName().replace(".xml", "");
            // activity_tool.xml gives ActivityToolBinding, the class that ToolActivity and
            // EstablishActivity import.
            String cls = camel(file, true) + "Binding";
            Element root = factory.newDocumentBuilder().parse(layout).getDocumentElement();
            String rootType = type(root.getTagName());
            StringBuilder fields = new StringBuilder(), assigns = new StringBuilder();
            // Lists all elements in document order, the root included, so an id on the root also
            // gets a field.
            NodeList all = root.getOwnerDocument().getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String id = e.getAttributeNS(ANDROID, "id");
                // Only @+id/ declarations make fields; @id/ references to ids declared elsewhere
                // are skipped.
                if (!id.startsWith("@+id/")) continue;
                String name = id.substring(5);
                // Each field is named by the camel-cased id and typed by its tag, e.g.
                // @+id/tv_pick gives the field tvPick.
                fields.append("    public final ").append(type(e.getTagName())).append(' ').append(camel(name, false)).append(";\n");
                assigns.append("        ").append(camel(name, false)).append(" = root.findViewById(").append(pkg).append(".R.id.").append(name).append(");\n");
            }
            // The generated constructor casts the root to the layout's root type and looks up each
            // field by its R.id. inflate inflates the layout with no parent and hands the view to
            // bind, which only wraps it.
            Files.writeString(dir.resolve(cls + ".java"), "package " + pkg + ".databinding;\n\n"
                    + "/** Generated from res/layout/" + file + ".xml. */\npublic final class " + cls + " {\n"
                    + "    private final " + rootType + " rootView;\n" + fields
                    + "\n    private " + cls + "(android.view.View root) {\n        rootView = (" + rootType + ") root;\n" + assigns + "    }\n\n"
                    + "    public " + rootType + " getRoot() {\n        return rootView;\n    }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater) {\n"
                    + "        return bind(inflater.inflate(" + pkg + ".R.layout." + file + ", null, false));\n    }\n\n"
                    + "    public static " + cls + " bind(android.view.View root) {\n        return new " + cls + "(root);\n    }\n}\n");
        }
    }
}
