/*
 * Turns the AARs copied by Maven and the app's res tree into generated Java sources, a linked
 * resource package and a Robolectric properties file, all in one pass of main. main sets the
 * static paths and appPkg first, and write, appMapper and Layout.javaSource read those statics, so
 * they only work after main has run its first lines. Layout XML is parsed once into Layout objects
 * before it is rewritten. That map later drives BR, the binding classes and the mapper. aapt runs
 * between resource copying and code generation because the library R classes take their values
 * from the R.txt that aapt writes.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build (no Android Gradle Plugin, no SDK). Run in generate-sources as
 * {@code java tools/AndroidBuild.java <basedir> <appPackage>}, after maven-dependency-plugin copied the
 * AARs to target/aar/main (compile+runtime scope) and target/aar/test (all scopes).
 * <ol>
 * <li>AARs: classes.jar and libs/*.jar unpacked into target/classes (test-only AARs into target/test-classes);
 *     res/ copied to target/aar-res/NAME/res with aapt2-only syntax rewritten for aapt.</li>
 * <li>src/main/res copied to target/res; data-binding layouts (root {@code <layout>}) lose the wrapper and
 *     {@code <data>}, their root gets android:tag="layout/NAME_0".</li>
 * <li>aapt (Debian's) links everything against framework-res.apk: target/app.ap_ and R.java for the app;
 *     R.java for each AAR package holds the symbols of that AAR's R.txt, with the app's values.</li>
 * <li>A binding class per layout (view binding; ViewDataBinding for {@code <layout>} files), BR and the
 *     DataBinderMapperImpl classes that androidx.databinding.DataBindingUtil loads.</li>
 * <li>target/test-classes/com/android/tools/test_config.properties, which tells Robolectric where the
 *     manifest and the compiled resources are.</li>
 * </ol>
 * Environment overrides: AAPT (default "aapt"), ANDROID_JAR (default Debian's framework-res.apk).
 */
public class AndroidBuild {
  /**
   * Namespace URI for android: attributes: Layout.of reads ids through it and
   * unwrapDataBindingLayout writes android:tag with it.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Only read, for the viewBindingIgnore flag on a layout's view root.
   */
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Set once at the start of main; write resolves every generated file against gen, so calling it
   * before main sets gen throws a NullPointerException.
   */
  static Path base, target, gen;
  /**
   * Package that receives R, BR, DataBinderMapperImpl and the databinding subpackage; an AAR whose
   * manifest declares this package gets no separate R class.
   */
  static String appPkg;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    appPkg = args[1];
    target = base.resolve("target");
    gen = target.resolve("generated-sources/android");
    String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    String androidJar = System.getenv().getOrDefault("ANDROID_JAR", "/usr/share/android-framework-res/framework-res.apk");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path assets = base.resolve("src/main/assets");
    // Generated sources and the copied app res are cleared on each run so that a removed layout or
    // resource leaves no class or file behind; target/classes is left as it is, and unjar
    // overwrites entries in place.
    deleteTree(gen);
    deleteTree(target.resolve("res"));
    Files.createDirectories(gen);

    // 1. AARs
    List<Path> mainAars = listFiles(target.resolve("aar/main"), ".aar");
    // A test-scope AAR with the same file name as a main one is skipped below, so a library in
    // both scopes is unpacked only into target/classes.
    Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    // Sorted by package so the R classes are written in a stable order; a second AAR declaring the
    // same package replaces the earlier R.txt.
    Map<String, String> libSymbols = new TreeMap<>(); // package -> R.txt
    List<Path> libRes = new ArrayList<>();
    for (Path aar : mainAars) {
      // Strips only a trailing ".aar": "lib-a.aar" gives resources under target/aar-res/lib-a/res.
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path resOut = target.resolve("aar-res/" + name + "/res");
      // Clears the whole aar-res/NAME folder so resources dropped from a newer AAR do not linger.
      deleteTree(resOut.getParent());
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        // attr finds the package by regex on the manifest text and throws IllegalStateException if
        // it has no package attribute.
        String pkg = attr(entryText(zip, "AndroidManifest.xml"), "package");
        String rTxt = entryText(zip, "R.txt");
        // Only a non-blank R.txt counts; the app's own package is excluded because aapt already
        // writes that R.
        if (rTxt != null && !rTxt.isBlank() && !pkg.equals(appPkg)) libSymbols.put(pkg, rTxt);
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // classes.jar and every jar under libs/ are merged into target/classes; an AAR later in
          // sorted order overwrites class files with the same path.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            unjar(zip.getInputStream(e), target.resolve("classes"));
          } else if (n.startsWith("res/")) {
            // substring(4) drops "res/": "res/values/values.xml" becomes resOut/values/values.xml.
            Path out = resOut.resolve(n.substring(4));
            Files.createDirectories(out.getParent());
            byte[] data = zip.getInputStream(e).readAllBytes();
            // res/raw files are copied byte for byte. Other XML goes through fixXml, which picks
            // its rewrite from the name of the output file's parent folder.
            if (n.endsWith(".xml") && !n.startsWith("res/raw")) data = fixXml(out, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            Files.write(out, data);
          }
        }
      }
      // Only AARs that had at least one res/ entry add an -S folder to the aapt command.
      if (Files.isDirectory(resOut)) libRes.add(resOut);
    }
    // From test-only AARs just classes.jar is taken; their libs jars and resources are not used.
    for (Path aar : listFiles(target.resolve("aar/test"), ".aar")) {
      if (mainNames.contains(aar.getFileName().toString())) continue;
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        ZipEntry e = zip.getEntry("classes.jar");
        if (e != null) unjar(zip.getInputStream(e), target.resolve("test-classes"));
      }
    }

    // 2. app resources; layouts parsed for the bindings
    Path appRes = base.resolve("src/main/res");
    Path outRes = target.resolve("res");
    Map<String, Layout> layouts = new TreeMap<>();
    if (Files.isDirectory(appRes)) {
      List<Path> files;
      // The walk is sorted for a stable order; since '-' sorts before '/', layout-land/main.xml
      // comes before layout/main.xml.
      try (Stream<Path> s = Files.walk(appRes)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
      for (Path f : files) {
        // relativize keeps the folder structure: src/main/res/layout/x.xml is written to
        // target/res/layout/x.xml.
        Path out = outRes.resolve(appRes.relativize(f).toString());
        Files.createDirectories(out.getParent());
        String dir = f.getParent().getFileName().toString();
        // dir is the immediate parent folder name, so layout-land or layout-sw600dp files count as
        // layouts too.
        if (dir.startsWith("layout") && f.toString().endsWith(".xml")) {
          String name = f.getFileName().toString().replaceAll("\\.xml$", "");
          Document doc = parse(f);
          // Layout.of must read the document before unwrapping, because it needs the <layout>
          // wrapper and <data> block that unwrapDataBindingLayout removes from the same DOM.
          Layout l = Layout.of(name, doc, f);
          // The unqualified layout folder wins whatever the walk order: layout-land/main.xml is
          // stored first, then replaced by layout/main.xml; a layout that exists only in qualified
          // folders keeps the first variant seen.
          if (dir.equals("layout") || !layouts.containsKey(name)) layouts.put(name, l);
          String xml = Files.readString(f);
          // Only data-binding files are re-serialised from the modified DOM; other layouts keep
          // their original text, and both pass through fixXml.
          if (l.dataBinding) { unwrapDataBindingLayout(doc, name, f); xml = toXml(doc); }
          Files.writeString(out, fixXml(out, xml));
        } else if (f.toString().endsWith(".xml") && !dir.startsWith("raw")) {
          Files.writeString(out, fixXml(out, Files.readString(f)));
        } else {
          // Non-XML files and raw XML are copied unchanged.
          Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }

    // 3. aapt
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", androidJar, "-J", gen.toString(),
        "--output-text-symbols", target.toString(), "-F", target.resolve("app.ap_").toString()));
    // The app's res folder, if present, is added as an -S folder before the library folders.
    if (Files.isDirectory(outRes)) { cmd.add("-S"); cmd.add(outRes.toString()); }
    for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // inheritIO sends aapt's output to the build log; a nonzero exit aborts with the full command
    // line.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // R classes of the libraries: their own R.txt symbols, the app's ids
    Map<String, String> appSymbols = new HashMap<>();
    // aapt's R.txt lines look like "int id title 0x7f080001", keyed as "id title" with value "int
    // title = 0x7f080001"; a styleable line "int[] styleable Foo { 0x1, 0x2 }" splits into four
    // parts and gives "int[] Foo = { 0x1, 0x2 }", a valid Java initialiser.
    for (String line : Files.readAllLines(target.resolve("R.txt"))) {
      String[] s = line.split(" ", 4);
      if (s.length == 4) appSymbols.put(s[1] + " " + s[2], s[0] + " " + s[2] + " = " + s[3]);
    }
    // Each library R keeps only that library's symbol names but uses the app's values, so library
    // code indexes the same resource table that aapt built.
    for (Map.Entry<String, String> lib : libSymbols.entrySet()) {
      Map<String, Set<String>> byType = new TreeMap<>();
      List<String> missing = new ArrayList<>();
      for (String line : lib.getValue().split("\n")) {
        // trim also removes a trailing carriage return from R.txt files with CRLF line ends; lines
        // with fewer than four parts are skipped.
        String[] s = line.trim().split(" ", 4);
        if (s.length < 4) continue;
        String def = appSymbols.get(s[1] + " " + s[2]);
        if (def == null) { missing.add(s[1] + "." + s[2]); continue; } // stale symbol of an older dependency
        // The TreeSet sorts and deduplicates field lines within a type, and the outer TreeMap
        // orders the nested classes by type name.
        byType.computeIfAbsent(s[1], k -> new TreeSet<>()).add("    public static final " + def + ";\n");
      }
      // Only the count and the first missing symbol are printed; the build goes on.
      if (!missing.isEmpty()) System.out.println("AndroidBuild: " + lib.getKey() + ".R leaves out " + missing.size() + " symbols that no linked resource defines, e.g. " + missing.get(0));
      StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
      byType.forEach((type, fields) -> {
        sb.append("  public static final class ").append(type).append(" {\n");
        fields.forEach(sb::append);
        sb.append("  }\n");
      });
      write(lib.getKey(), "R", sb.append("}\n").toString());
    }

    // 4. bindings
    SortedSet<String> brNames = new TreeSet<>();
    // Every variable name from all layouts, sorted and deduplicated.
    layouts.values().forEach(l -> l.variables.keySet().forEach(brNames::add));
    // "_all" is fixed at 0: with variables "user" and "item", BR gets _all = 0, item = 1 and user
    // = 2.
    List<String> br = new ArrayList<>(List.of("_all"));
    br.addAll(brNames);
    StringBuilder brSrc = new StringBuilder("package " + appPkg + ";\n\npublic class BR {\n");
    for (int i = 0; i < br.size(); i++) brSrc.append("  public static final int ").append(br.get(i)).append(" = ").append(i).append(";\n");
    // The same list goes to appMapper, so BR_NAMES[i] names BR constant i.
    write(appPkg, "BR", brSrc.append("}\n").toString());
    // Layouts marked viewBindingIgnore get no binding class.
    for (Layout l : layouts.values()) if (!l.ignored) write(appPkg + ".databinding", l.className(), l.javaSource(layouts));
    write(appPkg, "DataBinderMapperImpl", appMapper(layouts, br));
    // An empty DataBindingComponent interface; the androidx.databinding mapper below only
    // registers the app's mapper through MergedDataBinderMapper.addMapper.
    write("androidx.databinding", "DataBindingComponent", "package androidx.databinding;\n\npublic interface DataBindingComponent {}\n");
    write("androidx.databinding", "DataBinderMapperImpl", "package androidx.databinding;\n\n"
        + "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
        + "  public DataBinderMapperImpl() { addMapper(new " + appPkg + ".DataBinderMapperImpl()); }\n}\n");

    // 5. Robolectric's build-system config
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // The source manifest is written with an absolute path because base was made absolute.
    String props = "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + target.resolve("app.ap_")
        + "\nandroid_custom_package=" + appPkg + "\n";
    // The assets key is written only when src/main/assets exists, matching the -A flag given to
    // aapt.
    if (Files.isDirectory(assets)) props += "android_merged_assets=" + assets + "\n";
    Files.writeString(cfg, props);
    System.out.println("AndroidBuild: " + mainAars.size() + " AARs, " + libSymbols.size() + " library R classes, "
        + layouts.size() + " layouts -> " + target.relativize(target.resolve("app.ap_")));
  }

  /** aapt2 accepts some syntax that AARs now ship and aapt does not. */
  static String fixXml(Path file, String xml) {
    // The rewrite depends on the folder the file lands in: values* files get the two tag rewrites
    // and return early, so the @id rewrite applies only to other folders such as layouts or
    // drawables.
    String dir = file.getParent().getFileName().toString();
    if (dir.startsWith("values")) {
      // <id name="x"/> becomes <item type="id" name="x"/>.
      xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      // <attr name="android:x" format="..."/> inside a declare-styleable: aapt says "already defined"
      Matcher m = Pattern.compile("<attr\\b[^>]*/>").matcher(xml);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String tag = m.group();
        // <attr name="android:textColor" format="color"/> becomes <attr
        // name="android:textColor"/>; attrs without the android: prefix keep their format, and
        // only self-closing attr tags are matched.
        if (tag.contains("name=\"android:")) tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
        // quoteReplacement makes $ and \ in the tag literal for appendReplacement.
        m.appendReplacement(sb, Matcher.quoteReplacement(tag));
      }
      return m.appendTail(sb).toString();
    }
    // aapt wants an id created (@+id) before a plain @id reference to it in the same file
    return xml.replace("=\"@id/", "=\"@+id/");
  }

  /**
   * Rewrites a <layout> document in place into its plain view tree. Binding expressions are
   * rejected, and the view root is tagged so that appMapper's getLayoutId can find it again.
   */
  static void unwrapDataBindingLayout(Document doc, String name, Path file) {
    Element layout = doc.getDocumentElement();
    Element root = null;
    // root ends up as the last element child that is not <data>.
    for (Element c : children(layout)) if (!c.getTagName().equals("data")) root = c;
    if (root == null || root.getTagName().equals("merge"))
      throw new IllegalStateException(file + ": a <layout> needs one view root (<merge> is not supported)");
    NamedNodeMap attrs = layout.getAttributes();
    // Copies the wrapper's xmlns declarations down so android: and app: prefixes still resolve
    // once the wrapper is gone; declarations already on the root are not overwritten.
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getName().startsWith("xmlns") && !root.hasAttribute(a.getName()))
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
    }
    // Any attribute value starting with @{ or @={ aborts the build, which is why the generated
    // executeBindings can stay empty.
    for (Element e : descendants(root)) {
      NamedNodeMap as = e.getAttributes();
      for (int i = 0; i < as.getLength(); i++)
        if (as.item(i).getNodeValue().trim().startsWith("@{") || as.item(i).getNodeValue().trim().startsWith("@={"))
          throw new IllegalStateException(file + ": binding expressions (" + as.item(i).getNodeValue()
              + ") are not supported; set the value from code");
    }
    // For a layout named main the tag is "layout/main_0", the exact string that the mapper's
    // getLayoutId compares.
    root.setAttributeNS(ANDROID_NS, "android:tag", "layout/" + name + "_0");
    layout.removeChild(root);
    // The view root becomes the document element, so the wrapper and <data> are dropped from the
    // output.
    doc.replaceChild(root, layout);
  }

  /**
   * Builds the app's DataBinderMapper source. Only data-binding layouts are listed: getDataBinder
   * maps an R.layout id to a new binding, getLayoutId maps a root tag back to the id and returns 0
   * for unknown tags, and convertBrIdToString indexes the BR list.
   */
  static String appMapper(Map<String, Layout> layouts, List<String> br) {
    StringBuilder byId = new StringBuilder(), byTag = new StringBuilder();
    for (Layout l : layouts.values()) {
      if (!l.dataBinding) continue;
      byId.append("    if (layoutId == R.layout.").append(l.name).append(") return new ").append(appPkg)
          .append(".databinding.").append(l.className()).append("(component, view);\n");
      byTag.append("    if (\"layout/").append(l.name).append("_0\".equals(tag)) return R.layout.").append(l.name).append(";\n");
    }
    // Each BR name becomes a Java string literal, in BR order.
    String names = br.stream().map(s -> "\"" + s + "\"").collect(Collectors.joining(", "));
    return "package " + appPkg + ";\n\n"
        + "import android.view.View;\nimport androidx.databinding.DataBindingComponent;\nimport androidx.databinding.ViewDataBinding;\n\n"
        + "public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {\n"
        + "  private static final String[] BR_NAMES = {" + names + "};\n\n"
        + "  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {\n"
        + byId + "    return null;\n  }\n\n"
        + "  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {\n"
        + "    return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;\n  }\n\n"
        + "  @Override\n  public int getLayoutId(String tag) {\n" + byTag + "    return 0;\n  }\n\n"
        + "  @Override\n  public String convertBrIdToString(int id) {\n"
        + "    return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;\n  }\n}\n";
  }

  /** One layout file, as its binding class sees it. */
  static class Layout {
    /**
     * rootType is the fully qualified class of the view root, or android.view.View for a <merge>
     * root.
     */
    String name, rootType;
    boolean dataBinding, merge, ignored;
    /**
     * Field entries are in document order, and the first element wins on a name clash.
     */
    List<String[]> fields = new ArrayList<>(); // {fieldName, type, idName, includedLayout or null}
    /**
     * Maps variable name to type with import aliases resolved; insertion order fixes the order of
     * fields and setters.
     */
    Map<String, String> variables = new LinkedHashMap<>();

    /**
     * Reads one parsed layout. For a <layout> file it records the variables and then moves root to
     * the view tree, so the id scan below never sees <data>.
     */
    static Layout of(String name, Document doc, Path file) {
      Layout l = new Layout();
      l.name = name;
      Element root = doc.getDocumentElement();
      if (root.getTagName().equals("layout")) {
        l.dataBinding = true;
        Map<String, String> imports = new HashMap<>();
        for (Element c : children(root)) {
          if (!c.getTagName().equals("data")) { root = c; continue; }
          for (Element d : children(c)) {
            if (d.getTagName().equals("import")) {
              String t = d.getAttribute("type");
              // Without an alias the simple name is used: type="java.util.List" is stored under
              // "List".
              String alias = d.hasAttribute("alias") ? d.getAttribute("alias") : t.substring(t.lastIndexOf('.') + 1);
              imports.put(alias, t);
            }
          }
          // Imports are collected in a first pass over this <data>, so a variable may name an
          // import declared after it; types not found there are used verbatim.
          for (Element d : children(c))
            if (d.getTagName().equals("variable")) l.variables.put(d.getAttribute("name"), imports.getOrDefault(d.getAttribute("type"), d.getAttribute("type")));
        }
      }
      // The ignore flag is read from the view root, not from the <layout> wrapper.
      l.ignored = "true".equals(root.getAttributeNS(TOOLS_NS, "viewBindingIgnore"));
      l.merge = root.getTagName().equals("merge");
      l.rootType = l.merge ? "android.view.View" : viewType(root);
      Set<String> seen = new HashSet<>();
      List<Element> all = new ArrayList<>();
      // A <merge> root is not a view and gets no field; any other root can carry an id field
      // itself.
      if (!l.merge) all.add(root);
      all.addAll(descendants(root));
      for (Element e : all) {
        String id = e.getAttributeNS(ANDROID_NS, "id");
        String tag = e.getTagName();
        // getAttributeNS returns an empty string when the attribute is absent, so elements without
        // an id are skipped here.
        if (!id.startsWith("@+id/") && !id.startsWith("@id/")) continue;
        if (tag.equals("fragment") || tag.equals("requestFocus") || tag.equals("tag")) continue;
        String idName = id.substring(id.indexOf('/') + 1);
        String field = fieldName(idName);
        // "my_view" and "myView" both give the field myView; only the first element keeps it.
        if (!seen.add(field)) continue;
        if (tag.equals("include")) {
          // The layout attribute has no namespace: "@layout/toolbar" gives the nested field type
          // ToolbarBinding.
          String inc = e.getAttribute("layout").replace("@layout/", "");
          l.fields.add(new String[] {field, pascal(inc) + "Binding", idName, inc});
        } else {
          l.fields.add(new String[] {field, viewType(e), idName, null});
        }
      }
      return l;
    }

    /**
     * activity_main gives ActivityMainBinding.
     */
    String className() { return pascal(name) + "Binding"; }

    /**
     * Emits the binding class source. all is the whole layout map, so an <include> can check
     * whether the included layout has a <merge> root.
     */
    String javaSource(Map<String, Layout> all) {
      String cls = className();
      StringBuilder s = new StringBuilder();
      s.append("// Generated by tools/AndroidBuild.java from res/layout/").append(name).append(".xml\n");
      s.append("package ").append(appPkg).append(".databinding;\n\n");
      s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
      s.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\nimport ").append(appPkg).append(".R;\n\n");
      // Data-binding classes extend ViewDataBinding and stay non-final; view-binding classes
      // implement ViewBinding and keep their own typed rootView.
      if (dataBinding) s.append("public class ").append(cls).append(" extends androidx.databinding.ViewDataBinding {\n");
      else s.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n")
          .append("  @NonNull private final ").append(rootType).append(" rootView;\n");
      for (String[] f : fields) s.append("  @NonNull public final ").append(f[1]).append(' ').append(f[0]).append(";\n");
      variables.forEach((n, t) -> s.append("  @Nullable protected ").append(t).append(" m").append(pascal(n)).append(";\n"));
      s.append('\n');
      // constructor: finds every view by id
      if (dataBinding) s.append("  public ").append(cls).append("(@Nullable androidx.databinding.DataBindingComponent component, @NonNull View root) {\n    super(component, root, 0);\n");
      else s.append("  private ").append(cls).append("(@NonNull View root) {\n    this.rootView = (").append(rootType).append(") root;\n");
      for (String[] f : fields) {
        if (f[3] == null) {
          s.append("    this.").append(f[0]).append(" = find(root, R.id.").append(f[2]).append(");\n");
        } else {
          Layout inc = all.get(f[3]);
          // An included <merge> layout has no view of its own, so it is bound against this root;
          // otherwise the include's id is looked up. An included layout missing from the map is
          // treated as not a merge.
          String view = inc != null && inc.merge ? "root" : "find(root, R.id." + f[2] + ")";
          s.append("    this.").append(f[0]).append(" = ").append(f[1]).append(".bind(").append(view).append(");\n");
        }
      }
      // setRootTag runs after every field is assigned.
      if (dataBinding) s.append("    setRootTag(root);\n");
      s.append("  }\n\n");
      if (dataBinding) {
        for (Map.Entry<String, String> v : variables.entrySet()) {
          String p = pascal(v.getKey());
          s.append("  public void set").append(p).append("(@Nullable ").append(v.getValue()).append(" value) { this.m").append(p).append(" = value; }\n");
          s.append("  @Nullable public ").append(v.getValue()).append(" get").append(p).append("() { return m").append(p).append("; }\n");
        }
        // setVariable dispatches on BR ids and returns false for an id this layout does not
        // declare.
        s.append("\n  @Override\n  public boolean setVariable(int variableId, @Nullable Object value) {\n");
        for (Map.Entry<String, String> v : variables.entrySet())
          s.append("    if (variableId == ").append(appPkg).append(".BR.").append(v.getKey()).append(") { set")
              .append(pascal(v.getKey())).append("((").append(v.getValue()).append(") value); return true; }\n");
        s.append("    return false;\n  }\n\n");
        // unwrapDataBindingLayout rejects expressions, so these hooks have nothing to do.
        s.append("  @Override protected void executeBindings() {}\n");
        s.append("  @Override public void invalidateAll() {}\n");
        s.append("  @Override public boolean hasPendingBindings() { return false; }\n");
        s.append("  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }\n\n");
        s.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
            .append("    return inflate(inflater, null, false);\n  }\n\n");
        // Both inflate and bind go through DataBindingUtil, which finds this class through
        // DataBinderMapperImpl.
        s.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
            .append("    return androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.").append(name).append(", parent, attachToParent);\n  }\n\n");
        s.append("  @NonNull public static ").append(cls).append(" bind(@NonNull View view) {\n")
            .append("    return androidx.databinding.DataBindingUtil.bind(view);\n  }\n\n");
      } else {
        s.append("  @Override @NonNull\n  public ").append(rootType).append(" getRoot() { return rootView; }\n\n");
        if (merge) {
          // A merge layout's children are inflated into parent, and the binding reads them from
          // parent, so parent must not be null.
          s.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n")
              .append("    inflater.inflate(R.layout.").append(name).append(", parent);\n    return bind(parent);\n  }\n\n");
        } else {
          s.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n")
              .append("    return inflate(inflater, null, false);\n  }\n\n");
          // The view is inflated unattached so that root is the layout's own view; attachToParent
          // true with a null parent throws NullPointerException.
          s.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n")
              .append("    View root = inflater.inflate(R.layout.").append(name).append(", parent, false);\n")
              .append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
        }
        s.append("  @NonNull public static ").append(cls).append(" bind(@NonNull View root) {\n    return new ").append(cls).append("(root);\n  }\n\n");
      }
      // find throws a NullPointerException naming the resource when a required view is absent.
      s.append("  private static <T extends View> T find(View root, int id) {\n")
          .append("    T view = root.findViewById(id);\n")
          .append("    if (view == null) throw new NullPointerException(\"Missing required view with ID: \" + root.getResources().getResourceName(id));\n")
          .append("    return view;\n  }\n}\n");
      return s.toString();
    }
  }

  static String viewType(Element e) {
    // <view class="..."> takes its type from the class attribute; a qualified name is used as is,
    // with $ turned into '.', so "a.b.Outer$Inner" becomes "a.b.Outer.Inner".
    String tag = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
    if (tag.contains(".")) return tag.replace('$', '.');
    // Unqualified tags are placed by name: the five listed go to android.view, WebView to
    // android.webkit, and anything else, e.g. TextView, to android.widget.
    switch (tag) {
      case "View": case "ViewGroup": case "ViewStub": case "TextureView": case "SurfaceView": return "android.view." + tag;
      case "WebView": return "android.webkit.WebView";
      default: return "android.widget." + tag;
    }
  }

  /** activity_main -> ActivityMain */
  static String pascal(String s) {
    StringBuilder b = new StringBuilder();
    // Splits on runs of '_', '-' and '.': "my-list.item_row" gives "MyListItemRow"; empty parts
    // from leading separators are skipped.
    for (String part : s.split("[_\\-.]+"))
      if (!part.isEmpty()) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    return b.toString();
  }

  /** tv_name -> tvName, btnSave -> btnSave, Amount -> Amount (as view binding names them) */
  static String fieldName(String id) {
    String p = pascal(id);
    // Keeps the id's first character as written and takes the rest from pascal: "tv_name" gives
    // pascal "TvName", then 't' + "vName".
    return id.charAt(0) + p.substring(1);
  }

  // ---- small helpers
  static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    // Only element nodes, in document order; text and comment nodes are skipped.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
    return out;
  }

  static List<Element> descendants(Element e) {
    List<Element> out = new ArrayList<>();
    // Depth-first, parents before their children; e itself is not included.
    for (Element c : children(e)) { out.add(c); out.addAll(descendants(c)); }
    return out;
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory f0 = DocumentBuilderFactory.newInstance();
    // Namespace awareness is what makes getAttributeNS with ANDROID_NS and TOOLS_NS work.
    f0.setNamespaceAware(true);
    return f0.newDocumentBuilder().parse(f.toFile());
  }

  static String toXml(Document doc) throws Exception {
    // An identity transformer; the output keeps an XML declaration that names utf-8.
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(doc), new StreamResult(w));
    return w.toString();
  }

  static String attr(String xml, String name) {
    // Searches the raw text rather than parsing XML, and the first match wins; \b keeps "package"
    // from matching inside a longer attribute name that ends in it.
    Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]+)\"").matcher(xml);
    if (!m.find()) throw new IllegalStateException("no " + name + " in " + xml);
    return m.group(1);
  }

  static String entryText(ZipFile zip, String name) throws IOException {
    ZipEntry e = zip.getEntry(name);
    // Returns null for a missing entry so callers can test for presence.
    return e == null ? null : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
  }

  static void unjar(InputStream in, Path dir) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Directory entries and the jar manifest are skipped, so the manifests of several jars do
        // not overwrite one another in the output.
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path out = dir.resolve(e.getName()).normalize();
        // An entry whose normalised path leaves dir, such as "../x", is skipped.
        if (!out.startsWith(dir)) continue;
        Files.createDirectories(out.getParent());
        // Files.copy reads the current entry to its end; an existing file is replaced, so the last
        // jar wins.
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static List<Path> listFiles(Path dir, String suffix) throws IOException {
    // A missing folder yields an empty list; the results are sorted so that unpacking order is
    // stable.
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList()); }
  }

  static void write(String pkg, String cls, String src) throws IOException {
    // ("a.b.databinding", "MainBinding") is written to gen/a/b/databinding/MainBinding.java.
    Path f = gen.resolve(pkg.replace('.', '/')).resolve(cls + ".java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, src);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // In reverse order a path comes before its parent, so each folder is already empty when it
      // is deleted; a missing path is a no-op.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
