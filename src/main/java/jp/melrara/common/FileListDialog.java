/*
 * Shows a folder browser inside an AlertDialog. show inflates the layout, attaches an ArrayAdapter
 * of FileListRow to the list and fills it through setPath. Tapping a folder row calls setPath
 * again in place; tapping a file, or the OK button in directory mode, goes through select, which
 * closes the dialog and passes the file to the listener. Set the directory mode, filter and
 * listener before show, because show picks the layout from isDirectorySelect and setPath reads the
 * filter.
 */
package jp.melrara.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ファイル選択ダイアログ。フォルダはその場で開き、ファイルを選ぶとリスナーに渡して閉じる。
 */
public class FileListDialog {

    /**
     * ファイル選択時のリスナー
     */
    public interface onFileListDialogListener {
        void onClickFileList(File file);
    }

    private final Context context;
    /**
     * Picks the layout with an OK button that returns the folder being shown rather than a file.
     */
    private boolean isDirectorySelect = false;
    /**
     * Applied to every entry by listFiles, so a filter that rejects folders also hides them from
     * browsing.
     */
    private FileFilter filter = null;
    private onFileListDialogListener listener = null;
    private AlertDialog dialog = null;
    private TextView txtPath;
    private ArrayAdapter<FileListRow> adapter;
    /**
     * The folder now listed; the OK button hands this to select.
     */
    private File current;

    public FileListDialog(Context context) {
        this.context = context;
    }

    public void setDirectorySelect(boolean isDirectorySelect) {
        this.isDirectorySelect = isDirectorySelect;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    public void setOnFileListDialogListener(onFileListDialogListener listener) {
        this.listener = listener;
    }

    /**
     * pathのフォルダを一覧するダイアログを表示する
     */
    public void show(String path, String title) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(isDirectorySelect ? R.layout.file_list_view_dir
                : R.layout.file_list_view, null);
        txtPath = (TextView) view.findViewById(R.id.FileListCurrentPath_TextView);
        final ListView listView = (ListView) view.findViewById(R.id.FileList_ListView);
        adapter = new ArrayAdapter<FileListRow>(context, R.layout.file_list_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when the list passes one in, and inflates a new one
                // only when none is given.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.file_list_row, null);
                }
                final FileListRow row = getItem(position);
                ((ImageView) convertView.findViewById(R.id.imgFileListFolder))
                        .setImageResource(row.getImgResource());
                ((TextView) convertView.findViewById(R.id.txtFileListName))
                        .setText(row.getFilename());
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The ".." row holds the parent folder, so it takes the directory branch and goes
                // up one level.
                final File file = adapter.getItem(position).getFile();
                if (file.isDirectory()) {
                    // フォルダはその場で開く
                    setPath(file);
                } else {
                    select(file);
                }
            }
        });
        if (isDirectorySelect) {
            ((Button) view.findViewById(R.id.FileSelectListOK_Button))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            select(current);
                        }
                    });
        }
        // setPath writes into adapter and txtPath, so it must run after both are set above; the
        // dialog then opens already filled.
        setPath(new File(path));
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).show();
    }

    private void select(File file) {
        // A null listener still closes the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onClickFileList(file);
        }
    }

    /**
     * 一覧を dir の中身で作り直す: 親フォルダ、フォルダ、ファイルの順に名前順
     */
    private void setPath(File dir) {
        current = dir;
        adapter.clear();
        // The root folder has no parent, so it gets no ".." row.
        final File parent = dir.getParentFile();
        if (parent != null) {
            adapter.add(createRow(parent, "..", R.drawable.back));
        }
        // listFiles returns null when dir is not a readable folder. The list then keeps only the
        // ".." row, and the path line carries the NoSDCard message.
        final File[] files = (filter == null) ? dir.listFiles() : dir.listFiles(filter);
        if (files == null) {
            txtPath.setText(dir.getPath() + "\n" + context.getString(R.string.NoSDCard));
            return;
        }
        // File sorts by path name, so each group below comes out in name order.
        Arrays.sort(files);
        // Folders go straight into the adapter as they are met, while files wait here and are
        // appended after them. The order is therefore "..", then folders, then files.
        final List<FileListRow> fileRows = new ArrayList<FileListRow>();
        for (File file : files) {
            if (file.isDirectory()) {
                adapter.add(createRow(file, file.getName(), R.drawable.filelist_folder));
            } else {
                fileRows.add(createRow(file, file.getName(), MimeResource.getResource(file)));
            }
        }
        adapter.addAll(fileRows);
        // The count covers only what the filter let through, so a folder holding only rejected
        // files also shows the empty message.
        if (files.length == 0) {
            txtPath.setText(dir.getPath() + "\n" + context.getString(R.string.file_list_empty));
        } else {
            txtPath.setText(dir.getPath());
        }
    }

    private FileListRow createRow(File file, String name, int resource) {
        final FileListRow row = new FileListRow();
        row.setFile(file);
        row.setFilename(name);
        row.setImgResource(resource);
        return row;
    }
}
