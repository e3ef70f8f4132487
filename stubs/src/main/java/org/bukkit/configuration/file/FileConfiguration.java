// Stands in for the Bukkit API (not the real server): a YAML config with dotted paths, read from a
// file, falling back to defaults (the plugin's bundled config.yml) for keys it lacks. Saving writes
// only the values set, not the defaults. ItemStacks are kept as maps marked "==: ItemStack".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	/** Reads the file (when it exists) and the defaults (when given). */
	public FileConfiguration(File file, InputStream defaultsStream) throws IOException {
		values = file.exists() ? read(Files.newInputStream(file.toPath())) : new LinkedHashMap<String, Object>();
		defaults = defaultsStream == null ? new LinkedHashMap<String, Object>() : read(defaultsStream);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(InputStream in) throws IOException {
		try(Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Object loaded = new Yaml().load(reader);
			return loaded instanceof Map ? (Map<String, Object>) fromYaml(loaded) : new LinkedHashMap<String, Object>();
		}
	}

	/** Map keys become strings, marked maps become ItemStacks, lists become ArrayLists. */
	@SuppressWarnings("unchecked")
	private static Object fromYaml(Object node) {
		if(node instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for(Map.Entry<Object, Object> entry : ((Map<Object, Object>) node).entrySet()) {
				map.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
			}
			return "ItemStack".equals(map.get("==")) ? ItemStack.deserialize(map) : map;
		}
		if(node instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for(Object element : (List<Object>) node) {
				list.add(fromYaml(element));
			}
			return list;
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static Object toYaml(Object node) {
		if(node instanceof ItemStack) {
			return ((ItemStack) node).serialize();
		}
		if(node instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for(Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
				map.put(entry.getKey(), toYaml(entry.getValue()));
			}
			return map;
		}
		if(node instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for(Object element : (List<Object>) node) {
				list.add(toYaml(element));
			}
			return list;
		}
		return node;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toYaml(values), writer);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> root, String path) {
		Object node = root;
		for(String key : path.split("\\.")) {
			if(!(node instanceof Map)) {
				return null;
			}
			node = ((Map<String, Object>) node).get(key);
		}
		return node;
	}

	/** The value set at the path, else the default there, else null. */
	public Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	/** Whether a value is set at the path; the defaults do not count. */
	public boolean isSet(String path) {
		return find(values, path) != null;
	}

	/** Sets the value, making the sections on the way; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for(int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if(!(next instanceof Map)) {
				if(value == null) {
					return;
				}
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = (Map<String, Object>) next;
		}
		if(value == null) {
			section.remove(keys[keys.length - 1]);
		}
		else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public void createSection(String path) {
		set(path, new LinkedHashMap<String, Object>());
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : String.valueOf(value);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public ItemStack getItemStack(String path) {
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}
}
