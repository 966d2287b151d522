// Build step: pins each resource present in res/ to the id that R.java gives it.
// Writes public.xml (a <public> line per resource) and ids.xml (every R.id name) for aapt.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class PublicIds {
	/**
	 * Takes three arguments in order: the R.java file, the res directory and the output directory.
	 * The output directory is created when it does not exist.
	 */
	public static void main(String[] args) throws IOException {
		// Maps resource type (an inner class name of R.java) to field name to hex id. A TreeMap
		// per type keeps names sorted, so ids.xml comes out in name order.
		Map<String, Map<String, String>> ids = new HashMap<>();
		// Holds the most recent inner class header. Int fields seen before the first header are
		// skipped because type is still null.
		String type = null;
		Matcher m;
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			if ((m = Pattern.compile("public static final class (\\w+)").matcher(line)).find()) {
				type = m.group(1);
				ids.put(type, new TreeMap<>());
			} else if (type != null && (m = Pattern.compile("public static final int (\\w+) = (\\d+);").matcher(line)).find()) {
				// The decimal id is written as hex, for example 2131099648 becomes 0x7f060000.
				ids.get(type).put(m.group(1), "0x" + Integer.toHexString(Integer.parseInt(m.group(2))));
			}
		}
		// A TreeSet of "type/name" keys, so public.xml lists resources sorted, and a resource
		// defined in several qualifier folders appears once.
		Set<String> present = new TreeSet<>();
		Path res = Paths.get(args[1]);
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				// Folder qualifiers are dropped: drawable-hdpi gives drawable, and values-en gives
				// values.
				String dir = f.getParent().getFileName().toString().split("-")[0];
				// Strips the extension, removing .9.png whole, so a.9.png gives a and not a.9.
				String name = f.getFileName().toString().replaceAll("\\.9\\.png$|\\.[^.]+$", "");
				if (!dir.equals("values")) {
					present.add(dir + "/" + name);
					continue;
				}
				String xml = new String(Files.readAllBytes(f), "UTF-8");
				Matcher v = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|integer|bool|attr|plurals|item)\\b([^>]*)>").matcher(xml);
				while (v.find()) {
					// Names containing a colon are rejected, so a prefixed name never becomes a
					// key.
					Matcher n = Pattern.compile("name=\"([^\":]+)\"").matcher(v.group(2));
					if (!n.find()) continue;
					String t = v.group(1);
					// An item with a type attribute counts as that type; an item without one, such
					// as a style entry, is skipped.
					if (t.equals("item")) {
						Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(v.group(2));
						if (!it.find()) continue;
						t = it.group(1);
					}
					// string-array and integer-array share R's array class.
					if (t.endsWith("array")) t = "array";
					present.add(t + "/" + n.group(1));
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String r : present) {
			String[] tn = r.split("/");
			// R.java field names turn dots into underscores, so the lookup does the same while
			// public.xml keeps the resource's own name.
			String id = ids.getOrDefault(tn[0], Collections.emptyMap()).get(tn[1].replace('.', '_'));
			// A resource with no R.java id is reported and left out; the build still goes on.
			if (id == null) {
				System.err.println("PublicIds: no id in R.java for " + r);
				continue;
			}
			pub.append("\t<public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(id).append("\"/>\n");
		}
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Every R.id entry is declared in ids.xml. Those not already found in res/ also get a
		// public line, so ids made by @+id in layouts keep their numbers.
		for (Map.Entry<String, String> e : ids.get("id").entrySet()) {
			idx.append("\t<item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
			if (!present.contains("id/" + e.getKey()))
				pub.append("\t<public type=\"id\" name=\"").append(e.getKey()).append("\" id=\"").append(e.getValue()).append("\"/>\n");
		}
		Path out = Paths.get(args[2]);
		Files.createDirectories(out);
		Files.write(out.resolve("public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
		Files.write(out.resolve("ids.xml"), (idx + "</resources>\n").getBytes("UTF-8"));
	}
}
