/*
 * The folders tab (each folder holding songs, named by FilePath) and, with "tree" set, the folder
 * tree tab: the folders and files of one folder, starting at the deepest folder holding all
 * songs. In the tree a tap on a folder opens it ("..": its parent) and a tap on a file plays the
 * folder's files from it; a tap in the folder list plays the folder's songs.
 */
package com.xiaomi.miui.music.player;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeMap;

public class FolderFragment extends GroupFragment {
    String root, dir;
    /** The folder each row opens (null for files); the tree's files, shown from row firstFile on. */
    ArrayList<String> targets = new ArrayList<>();
    ArrayList<Song> files = new ArrayList<>();
    int firstFile;

    static FolderFragment make(boolean tree) {
        FolderFragment f = new FolderFragment();
        make(f, 0).getArguments().putBoolean("tree", tree);
        return f;
    }

    static String parent(String path) {
        return path.substring(0, Math.max(0, path.lastIndexOf('/')));
    }

    @Override
    void fill() {
        ArrayList<Song> all = ((MusicActivity) getActivity()).allSongs;
        TreeMap<String, ArrayList<Song>> sub = new TreeMap<>();
        targets = new ArrayList<>();
        if (!getArguments().getBoolean("tree")) {
            for (Song s : all) group(sub, parent(s.path), s);
            for (String d : sub.keySet()) add(new ListEntry(new FilePath(d).fileName), sub.get(d), null);
            return;
        }
        if (root == null) {
            for (Song s : all) {
                if (root == null) root = parent(s.path);
                while (root.length() > 0 && !s.path.startsWith(root + "/")) root = parent(root);
            }
            dir = root;
        }
        if (root == null) return;
        String pre = dir + "/";
        files = new ArrayList<>();
        for (Song s : all) {
            if (!s.path.startsWith(pre)) continue;
            int k = s.path.indexOf('/', pre.length());
            if (k < 0) files.add(s);
            else group(sub, s.path.substring(pre.length(), k), s);
        }
        if (!dir.equals(root)) add(new ListEntry(".."), null, parent(dir));
        for (String d : sub.keySet()) add(new ListEntry(d + "/"), sub.get(d), pre + d);
        firstFile = entries.size();
        files.sort((a, b) -> a.path.compareTo(b.path));
        for (Song s : files) {
            ArrayList<Song> one = new ArrayList<>();
            one.add(s);
            add(new ListEntry(new FilePath(s.path).fileName), one, null);
        }
    }

    static void group(TreeMap<String, ArrayList<Song>> map, String key, Song s) {
        if (!map.containsKey(key)) map.put(key, new ArrayList<Song>());
        map.get(key).add(s);
    }

    void add(ListEntry e, ArrayList<Song> songs, String target) {
        add(e, songs);
        targets.add(target);
    }

    /** Reloads from the library, the tree starting again at its top. */
    void reload(Object[] args) {
        root = null;
        refresh();
    }

    @Override
    public void onItemClick(int i) {
        if (targets.get(i) != null) {
            dir = targets.get(i);
            load();
        } else if (getArguments().getBoolean("tree")) {
            MusicActivity.play(files, i - firstFile);
        } else {
            super.onItemClick(i);
        }
    }
}
