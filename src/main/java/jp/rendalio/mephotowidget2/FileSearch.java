package jp.rendalio.mephotowidget2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the entries of a folder whose names match a pattern, in which "*" stands for any run of
 * characters and "?" for one character.
 */
public class FileSearch {

	/**
	 * @param directoryPath folder to list
	 * @param pattern       name pattern, "*" for every entry
	 * @param recursive     also list the entries of its subfolders
	 * @param hidden        also list names that start with "."
	 * @return the matching files and folders, sorted by path; none for a folder that cannot be read
	 */
	public File[] listFiles(String directoryPath, String pattern, boolean recursive, boolean hidden) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Every other character is quoted, so a "." or "+" in the pattern matches only itself.
			// For example, "a?.jpg" becomes "a" ".", then a quoted ".", then "jpg".
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		List<File> found = new ArrayList<File>();
		search(new File(directoryPath), Pattern.compile(regex.toString()), recursive, hidden, found);
		Collections.sort(found);
		return found.toArray(new File[0]);
	}

	private void search(File dir, Pattern pattern, boolean recursive, boolean hidden, List<File> found) {
		File[] entries = dir.listFiles();
		// listFiles returns null when the path is not a readable folder, so that folder adds
		// nothing and the search goes on.
		if (entries == null) {
			return;
		}
		for (File entry : entries) {
			if (!hidden && entry.getName().startsWith(".")) {
				continue;
			}
			// matches() must cover the whole name, not just part of it.
			if (pattern.matcher(entry.getName()).matches()) {
				found.add(entry);
			}
			// A hidden folder was skipped above, so its contents are never searched unless hidden
			// is true.
			if (recursive && entry.isDirectory()) {
				search(entry, pattern, recursive, hidden, found);
			}
		}
	}
}
