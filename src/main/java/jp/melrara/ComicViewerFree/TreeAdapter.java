/*
 * Fills each row of the bookmark tree from the TreeEntry at that position, whose data must be a
 * ComicData. A folder gets a folder icon and its title, and any other entry gets a tag icon with
 * its title and page. Every row also shows the file path and is indented by 20 pixels of left
 * padding per tree depth level. The inflater is fetched from the parent's context once and then
 * cached.
 */
package jp.melrara.ComicViewerFree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melrara.common.BaseTreeAdapter;

/**
 * ブックマークのアダプタ
 */
public class TreeAdapter extends BaseTreeAdapter {

    private LayoutInflater inflater = null;

    /**
     * 設定値/Layoutの変更
     *
     * @see jp.melrara.common.BaseTreeAdapter#getView(int, android.view.View,
     *                                                      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, which is why every icon, colour and text below is set on
        // every call, so no value is left over from an earlier entry.
        if (convertView == null) {
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = this.inflater.inflate(R.layout.entry, null);
        }
        // The casts here and below fail if an item is not a TreeEntry or its data is not a
        // ComicData.
        TreeEntry treeEntry = (TreeEntry) this.getItem(position);

        // レイアウト
        RelativeLayout layout = (RelativeLayout) convertView
                .findViewById(R.id.relativeLayout1);
        // フォルダ画像
        ImageView imgFolder = (ImageView) convertView
                .findViewById(R.id.imgFolder);
        // タイトル
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        // ファイル
        TextView txtFile = (TextView) convertView.findViewById(R.id.txtFile);

        // データの取得
        ComicData cdata = (ComicData) treeEntry.getData();

        // タイトルを設定
        txtTitle.setTextSize(16);
        txtTitle.setTextColor(Color.WHITE);

        // 1 はフォルダ
        if (cdata.getIsFolder() == 1) {
            imgFolder.setImageResource(R.drawable.folder);
            txtTitle.setBackgroundColor(Color.BLACK);
            txtTitle.setText(cdata.getTitle());
        } else {
            imgFolder.setImageResource(R.drawable.tag_pink);
            txtTitle.setBackgroundColor(Color.BLACK);
            // For example, a title of "Vol1" on page 12 reads "Vol1 : 12page".
            txtTitle.setText(cdata.getTitle() + " : " + cdata.getPage() + "page");
        }

        // ファイルパスを設定
        txtFile.setBackgroundColor(Color.BLACK);
        txtFile.setTextColor(Color.GRAY);
        txtFile.setTextSize(12);
        txtFile.setText(cdata.getFile());

        // ツリーの深さの分だけインデントを変更
        layout.setPadding(treeEntry.getDepth() * 20, layout.getPaddingTop(),
                layout.getPaddingRight(), layout.getPaddingBottom());

        return convertView;
    }

}
