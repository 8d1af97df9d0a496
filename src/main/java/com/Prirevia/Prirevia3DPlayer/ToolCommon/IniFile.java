package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * [section] / key=value text in UTF-8. Values are kept as Objects and written with toString, so
 * everything read back from a file is a String. Failures are only printed, never thrown.
 */
public class IniFile {
    private Map<String, Map<String, Object>> mSections = new LinkedHashMap<>();
    private File mFile;

    public IniFile() {
    }

    /**
     * Remembers the file for save(); loads it only if it exists.
     */
    public IniFile(File file) {
        mFile = file;
        if (file.exists()) {
            load(file);
        }
    }

    public void load(File file) {
        mFile = file;
        mSections.clear();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            Map<String, Object> section = null;
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = mSections.get(name);
                    if (section == null) {
                        section = new LinkedHashMap<>();
                        mSections.put(name, section);
                    }
                } else if (section != null && line.indexOf('=') > 0) {
                    // Split at the first '=', so a value may itself hold '='.
                    int i = line.indexOf('=');
                    section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null when the section is absent.
     */
    public Map<String, Object> get(String section) {
        return mSections.get(section);
    }

    public Object get(String section, String key) {
        return get(section, key, null);
    }

    public Object get(String section, String key, Object defaultValue) {
        Map<String, Object> s = mSections.get(section);
        if (s == null || !s.containsKey(key)) {
            return defaultValue;
        }
        return s.get(key);
    }

    public void set(String section, String key, Object value) {
        Map<String, Object> s = mSections.get(section);
        if (s == null) {
            s = new LinkedHashMap<>();
            mSections.put(section, s);
        }
        s.put(key, value);
    }

    /**
     * Writes to the file given to the constructor, load or save(File); without one nothing is
     * written.
     */
    public void save() {
        if (mFile != null) {
            save(mFile);
        }
    }

    public void save(File file) {
        mFile = file;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (Map.Entry<String, Map<String, Object>> s : mSections.entrySet()) {
                out.write("[" + s.getKey() + "]\n");
                for (Map.Entry<String, Object> kv : s.getValue().entrySet()) {
                    out.write(kv.getKey() + "=" + (kv.getValue() == null ? "" : kv.getValue().toString()) + "\n");
                }
                out.write("\n");
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
