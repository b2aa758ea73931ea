/*
 * Keeps a small key-value text file on external storage. Every change reads the whole file into an
 * ordered map, edits the map and rewrites the file, so entries keep the order in which they were
 * first inserted. writeGeneralFile and readGeneralFile treat the same path as raw text and bytes
 * instead.
 */
package com.telbevex.newsmarthome.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 外部存储上 <folder>/<fileName> 的键值文本文件，每行一条 "键\t值"（UTF-8），按写入顺序保存。
 * 键 "count" 不是条目：文件有条目时读出条目数，否则为 null。
 */
public class FileUtil {

	private File file;

	public FileUtil(String folder, String fileName) {
		file = new File(new File(Environment.getExternalStorageDirectory(), folder), fileName);
	}

	private LinkedHashMap<String, String> read() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// A missing file reads as empty, so callers get null values and an empty key list.
		if (!file.exists()) {
			return map;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int i = line.indexOf('\t');
				// Lines without a tab are skipped, and the value is everything after the first
				// tab; a repeated key keeps its first position and its last value.
				if (i >= 0) {
					map.put(line.substring(0, i), line.substring(i + 1));
				}
			}
			br.close();
		} catch (IOException e) {
			// On a read error, the entries read so far are returned.
			e.printStackTrace();
		}
		return map;
	}

	private void write(LinkedHashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		}
		writeBytes(sb.toString(), "UTF-8");
	}

	private void writeBytes(String content, String charset) {
		try {
			// Creating the folder first lets the first write succeed in a new user folder.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes(charset));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<String> readKeysfromSDFile() {
		return new ArrayList<String>(read().keySet());
	}

	public String readContentFromSDFile(String key) {
		LinkedHashMap<String, String> map = read();
		if (key.equals("count")) {
			// E.g. three entries give 3, while an empty or missing file gives null; an entry
			// stored under the key count cannot be read through this method.
			return map.isEmpty() ? null : String.valueOf(map.size());
		}
		return map.get(key);
	}

	/** 有该键时原位替换值，否则追加 */
	public void writeToSDFile(String key, String value) {
		writeToUpdateKeyname(key, key, value);
	}

	/** 把 oldKey 的条目原位换成 newKey=value；没有 oldKey 时追加；value 为 null 时不写 */
	public void writeToUpdateKeyname(String oldKey, String newKey, String value) {
		if (value == null) {
			return;
		}
		LinkedHashMap<String, String> map = read();
		LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			// E.g. {a=1,b=2} with oldKey a, newKey c and value 9 becomes {c=9,b=2}, while {b=2}
			// becomes {b=2,c=9}.
			if (e.getKey().equals(oldKey)) {
				out.put(newKey, value);
			} else {
				out.put(e.getKey(), e.getValue());
			}
		}
		if (!map.containsKey(oldKey)) {
			out.put(newKey, value);
		}
		write(out);
	}

	public void deleteContent(String key) {
		LinkedHashMap<String, String> map = read();
		// The file is rewritten only when the key was present.
		if (map.remove(key) != null) {
			write(map);
		}
	}

	public void deleteFileInSDCard() throws IOException {
		// A missing file counts as deleted; only a failed delete throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}

	/** 整个文件写成 gb2312 文本 */
	public void writeGeneralFile(String content) {
		writeBytes(content, "gb2312");
	}

	/** 读出整个文件；没有文件时为空数组 */
	public byte[] readGeneralFile() {
		// The buffer is sized from file.length(), which is 0 for a missing file, so the failed
		// open is only logged and an empty array is returned.
		byte[] buffer = new byte[(int) file.length()];
		try {
			FileInputStream fis = new FileInputStream(file);
			int off = 0, n;
			// Loops because a single read may return fewer bytes than requested.
			while (off < buffer.length && (n = fis.read(buffer, off, buffer.length - off)) > 0) {
				off += n;
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
