/*
 * Parses one URL per setUrl call into three values, which stay in the fields until the next call.
 */
package com.ZendaNo.eNotebook.utility;

import android.content.Context;
import android.net.Uri;

import com.ZendaNo.eNotebook.R;

/**
 * Splits a note's URL from content.json, a path on the notes server with the PDF's password as a
 * query parameter ("/en/ch1.pdf?password=..."), into the PDF's unique id (the path), the URL to
 * download it from (server_url followed by the path) and its password.
 */
public class UrlFilterManager {
    private final String serverUrl;
    private String uniqueId;
    private String pdfViewURL;
    private String pdfPassword;

    public UrlFilterManager(Context context) {
        serverUrl = context.getString(R.string.server_url);
    }

    /**
     * The getters return null until this runs. For "/en/ch1.pdf?password=leaf42" the id is
     * "/en/ch1.pdf", the download URL is server_url followed by "/en/ch1.pdf" and the password is
     * "leaf42". The id is decoded while the URL keeps any percent escapes, and a missing password
     * parameter gives null.
     */
    public void setUrl(String url) {
        Uri uri = Uri.parse(url);
        uniqueId = uri.getPath();
        pdfViewURL = serverUrl + uri.getEncodedPath();
        pdfPassword = uri.getQueryParameter("password");
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPdfViewURL() {
        return pdfViewURL;
    }

    public String getPdfPassword() {
        return pdfPassword;
    }
}
