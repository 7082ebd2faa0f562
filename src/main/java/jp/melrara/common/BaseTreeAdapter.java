/*
 * Shows a tree of entries as a flat list. getCount and getItem rebuild the visible rows on every
 * call by a depth-first walk that descends only into expanded entries, so a row's position changes
 * whenever an entry expands, collapses or is removed. Entries are made only through add, on the
 * adapter for roots or on an entry for children, which fixes each entry's parent and depth. expand
 * and collapse notify the view, but add and remove do not, so callers must call
 * notifyDataSetChanged after them.
 */
package jp.melrara.common;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ツリー表示用のアダプタ。展開されているエントリの子だけが行として表示される。
 * 行のViewはサブクラスのgetViewで作る。
 */
public abstract class BaseTreeAdapter extends BaseAdapter {

    /**
     * ツリーの1エントリ
     */
    public class TreeEntry {
        private final Object data;
        private final int depth;
        private final TreeEntry parent;
        private final List<TreeEntry> children = new ArrayList<TreeEntry>();
        private boolean expanded = false;

        private TreeEntry(Object data, TreeEntry parent) {
            this.data = data;
            this.parent = parent;
            // Depth counts from 0 at a root, so a child of a child of a root has depth 2.
            this.depth = (parent == null) ? 0 : parent.depth + 1;
        }

        // 子エントリを追加する(一段深くなる)
        public TreeEntry add(Object data) {
            TreeEntry child = new TreeEntry(data, this);
            children.add(child);
            return child;
        }

        public Object getData() {
            return data;
        }

        public int getDepth() {
            return depth;
        }

        public boolean hasChild() {
            return !children.isEmpty();
        }

        public boolean isExpanded() {
            return expanded;
        }

        // 子を表示してリストを更新する
        public void expand() {
            expanded = true;
            notifyDataSetChanged();
        }

        // 子を隠してリストを更新する
        public void collapse() {
            expanded = false;
            notifyDataSetChanged();
        }
    }

    private final List<TreeEntry> roots = new ArrayList<TreeEntry>();

    public BaseTreeAdapter() {
    }

    // ルートエントリを追加する
    public TreeEntry add(Object data) {
        TreeEntry entry = new TreeEntry(data, null);
        roots.add(entry);
        return entry;
    }

    // 表示中の行を上から並べる
    private List<TreeEntry> visibleEntries() {
        List<TreeEntry> rows = new ArrayList<TreeEntry>();
        addVisible(roots, rows);
        return rows;
    }

    private void addVisible(List<TreeEntry> entries, List<TreeEntry> rows) {
        for (TreeEntry entry : entries) {
            rows.add(entry);
            if (entry.expanded) {
                addVisible(entry.children, rows);
            }
        }
    }

    // 表示位置のエントリを取り除く
    public void remove(int position) {
        // The position is a visible row, and removing an entry also drops its whole subtree. A
        // position outside the visible rows throws IndexOutOfBoundsException.
        TreeEntry entry = visibleEntries().get(position);
        if (entry.parent == null) {
            roots.remove(entry);
        } else {
            entry.parent.children.remove(entry);
        }
    }

    public int getCount() {
        return visibleEntries().size();
    }

    public Object getItem(int position) {
        return visibleEntries().get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so an entry's id shifts as the rows above it change.
        return position;
    }
}
