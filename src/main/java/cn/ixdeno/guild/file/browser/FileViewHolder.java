/*
 * Draws one row of the file browser list from a FileBrowserAdapter.FileItem. inflate decodes the
 * directory and file bitmaps and finds the two views, and refresh then fills in the name text and
 * the icon, so inflate has to run before refresh. The icon is chosen from the marker names or from
 * whether the path is a directory or a file on disk.
 */
package cn.ixdeno.guild.file.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.R;

import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.io.File;

public class FileViewHolder extends TViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private FileBrowserAdapter.FileItem item;
    private Bitmap directoryBitmap;
    private Bitmap fileBitmap;

    @Override
    protected int getResId() {
        return R.layout.file_browser_list_item;
    }

    @Override
    protected void inflate() {
        // Each holder decodes its own copy of both bitmaps, so the decoding is repeated for every
        // row view that is inflated.
        directoryBitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), R.drawable.directory);
        fileBitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), R.drawable.file);
        iconView = (ImageView) view.findViewById(R.id.file_image);
        nameView = (TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object item) {

        // The cast requires the adapter's items to be FileItem instances; any other type throws
        // ClassCastException here.
        this.item = (FileBrowserAdapter.FileItem) item;
        // The File is built for every item but is only consulted in the final branch; the marker
        // rows ignore their path.
        File file = new File(this.item.getPath());
        // 特殊处理
        if (this.item.getName().equals("@1")) { // 根目录
            nameView.setText("/");
            iconView.setImageBitmap(directoryBitmap);
        } else if (this.item.getName().equals("@2")) { // 上级目录
            nameView.setText("..");
            iconView.setImageBitmap(directoryBitmap);
        } else {
            nameView.setText(this.item.getName());
            if (file.isDirectory()) { // 目录
                iconView.setImageBitmap(directoryBitmap);
            } else if (file.isFile()) { // 文件
                iconView.setImageBitmap(fileBitmap);
            }
        }
    }
}
