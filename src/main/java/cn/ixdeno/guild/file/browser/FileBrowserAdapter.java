/*
 * Backs the file browser list: the adapter hands its items and delegate straight to TAdapter, and
 * FileItem is the per-row value of a display name and a path that FileViewHolder renders.
 */
package cn.ixdeno.guild.file.browser;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * 文件浏览的adapter
 *
 */

public class FileBrowserAdapter extends TAdapter {

    public FileBrowserAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    public static class FileItem {
        // 当前目录项目的名字
        private String name;
        // 当前项目代表的一个路径
        private String path;

        public FileItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }
    
        public String getPath() {
            return path;
        }
    }
}
