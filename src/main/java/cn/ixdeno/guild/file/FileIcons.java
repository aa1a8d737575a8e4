/*
 * Maps a file name to a drawable resource id by its extension, for use as a file icon. Two
 * parallel tables, one of session icons and one of detail icons, are filled once in static
 * initializers when the class loads and are only read afterwards. Each lookup lowercases the
 * extension taken by FileUtil.getExtensionName and falls back to the matching "unknow" drawable
 * when the extension is not in the table.
 */
package cn.ixdeno.guild.file;

import cn.ixdeno.guild.R;

import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class FileIcons {

    /**
     * Keys are lowercase extensions with no leading dot, because lookups lowercase the extracted
     * extension before reading the table; several keys share one icon, such as xls/xlsx, zip/7z,
     * jpg/jpeg and htm/html.
     */
    private final static Map<String, Integer> SESSION_ICONS = new HashMap<String, Integer>();

    static {
        SESSION_ICONS.put("xls", R.drawable.file_ic_session_excel);
        SESSION_ICONS.put("ppt", R.drawable.file_ic_session_ppt);
        SESSION_ICONS.put("doc", R.drawable.file_ic_session_word);
        SESSION_ICONS.put("xlsx", R.drawable.file_ic_session_excel);
        SESSION_ICONS.put("pptx", R.drawable.file_ic_session_ppt);
        SESSION_ICONS.put("docx", R.drawable.file_ic_session_word);
        SESSION_ICONS.put("pdf", R.drawable.file_ic_session_pdf);
        SESSION_ICONS.put("html", R.drawable.file_ic_session_html);
        SESSION_ICONS.put("htm", R.drawable.file_ic_session_html);
        SESSION_ICONS.put("txt", R.drawable.file_ic_session_txt);
        SESSION_ICONS.put("rar", R.drawable.file_ic_session_rar);
        SESSION_ICONS.put("zip", R.drawable.file_ic_session_zip);
        SESSION_ICONS.put("7z", R.drawable.file_ic_session_zip);
        SESSION_ICONS.put("mp4", R.drawable.file_ic_session_mp4);
        SESSION_ICONS.put("mp3", R.drawable.file_ic_session_mp3);
        SESSION_ICONS.put("png", R.drawable.file_ic_session_png);
        SESSION_ICONS.put("gif", R.drawable.file_ic_session_gif);
        SESSION_ICONS.put("jpg", R.drawable.file_ic_session_jpg);
        SESSION_ICONS.put("jpeg", R.drawable.file_ic_session_jpg);
    }

    /**
     * Holds the same extension keys as SESSION_ICONS; an extension added to only one table shows
     * the unknown icon in the other view.
     */
    private final static Map<String, Integer> DETAIL_ICONS = new HashMap<String, Integer>();

    static {
        DETAIL_ICONS.put("xls", R.drawable.file_ic_detail_excel);
        DETAIL_ICONS.put("ppt", R.drawable.file_ic_detail_ppt);
        DETAIL_ICONS.put("doc", R.drawable.file_ic_detail_word);
        DETAIL_ICONS.put("xlsx", R.drawable.file_ic_detail_excel);
        DETAIL_ICONS.put("pptx", R.drawable.file_ic_detail_ppt);
        DETAIL_ICONS.put("docx", R.drawable.file_ic_detail_word);
        DETAIL_ICONS.put("pdf", R.drawable.file_ic_detail_pdf);
        DETAIL_ICONS.put("html", R.drawable.file_ic_detail_html);
        DETAIL_ICONS.put("htm", R.drawable.file_ic_detail_html);
        DETAIL_ICONS.put("txt", R.drawable.file_ic_detail_txt);
        DETAIL_ICONS.put("rar", R.drawable.file_ic_detail_rar);
        DETAIL_ICONS.put("zip", R.drawable.file_ic_detail_zip);
        DETAIL_ICONS.put("7z", R.drawable.file_ic_detail_zip);
        DETAIL_ICONS.put("mp4", R.drawable.file_ic_detail_mp4);
        DETAIL_ICONS.put("mp3", R.drawable.file_ic_detail_mp3);
        DETAIL_ICONS.put("png", R.drawable.file_ic_detail_png);
        DETAIL_ICONS.put("gif", R.drawable.file_ic_detail_gif);
        DETAIL_ICONS.put("jpg", R.drawable.file_ic_detail_jpg);
        DETAIL_ICONS.put("jpeg", R.drawable.file_ic_detail_jpg);
    }

    /**
     * Lowercasing makes the lookup case-insensitive, so "Report.PDF" yields "pdf" and the session
     * pdf icon, while an unlisted extension such as "bin" gets file_ic_session_unknow.
     */
    public static int getSessionIcon(String name) {
        String ext = FileUtil.getExtensionName(name).toLowerCase();
        Integer res = SESSION_ICONS.get(ext);
        return res == null ? R.drawable.file_ic_session_unknow : res;
    }

    /**
     * Works like getSessionIcon but reads DETAIL_ICONS, so the same name gives the detail-style
     * drawable and an unknown extension gets file_ic_detail_unknow.
     */
    public static int getDetailIcon(String name) {
        String ext = FileUtil.getExtensionName(name).toLowerCase();
        Integer res = DETAIL_ICONS.get(ext);
        return res == null ? R.drawable.file_ic_detail_unknow : res;
    }
}
