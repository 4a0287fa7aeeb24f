package net.quarora.crm.data.model.repository;

import java.util.Locale;

import net.quarora.crm.R;

/**
 * The kind of a document by its extension, with the icon that shows it.
 */
public enum DocType {

    WORD(R.drawable.img_doctype_word, "doc", "docx", "wps"),
    EXCEL(R.drawable.img_doctype_excel, "xls", "xlsx", "csv"),
    PPT(R.drawable.img_doctype_ppt, "ppt", "pptx"),
    PDF(R.drawable.img_doctype_pdf, "pdf"),
    TXT(R.drawable.img_doctype_txt, "txt"),
    IMAGE(R.drawable.img_doctype_image, "jpg", "jpeg", "png", "gif", "bmp"),
    ZIP(R.drawable.img_doctype_zip, "zip", "rar", "7z"),
    /**
     * OTHER has no extensions, so the loop in ofType never matches it; it is only the fallback.
     */
    OTHER(R.drawable.img_doctype_other);

    private final int resId;
    private final String[] extensions;

    DocType(int resId, String... extensions) {
        this.resId = resId;
        this.extensions = extensions;
    }

    public int getResId() {
        return resId;
    }

    /**
     * @param extension with or without its dot, in any case, e.g. ".DOCX" or "docx"; an unknown
     *                  or empty one gives OTHER
     */
    public static DocType ofType(String extension) {
        if (extension == null) {
            return OTHER;
        }
        // Locale.US keeps lowercasing the same on every device; in a Turkish locale "ZIP" would
        // not become "zip".
        String ext = extension.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        // First match wins; each extension belongs to one type only.
        for (DocType type : values()) {
            for (String e : type.extensions) {
                if (e.equals(ext)) {
                    return type;
                }
            }
        }
        return OTHER;
    }
}
