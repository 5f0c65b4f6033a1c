// Stand-in for the Bukkit API (stubs/): settings read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes YAML through nested sections; a failed read or write throws
 * UncheckedIOException, whereas Bukkit's loader logs read errors and its save declares
 * IOException.
 */
public class FileConfiguration extends ConfigurationSection {

    /** An absent file gives empty settings. Keys are read as strings. */
    public static FileConfiguration load(File file) {
        FileConfiguration config = new FileConfiguration();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                Map<?, ?> map = new Yaml().load(in);
                if (map != null) {
                    copy(map, config);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    private static void copy(Map<?, ?> map, ConfigurationSection section) {
        map.forEach((key, value) -> {
            if (value instanceof Map) {
                copy((Map<?, ?>) value, section.createSection(String.valueOf(key)));
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(toMap(this), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return map;
    }
}
