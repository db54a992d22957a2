/*
 * Displays a PDF described by its intent extras: ActionBarTitle for the bar, UniqueId for the
 * local file name, PdfViewURL to fetch it from and Password to open it. onCreate builds an empty
 * vertical page container inside a ScrollView. A worker thread then downloads the file if it is
 * not there yet, renders every page to a bitmap and posts ImageViews back to the UI thread. Any
 * IOException on that thread deletes the file and posts a text message instead of pages. The bar
 * action stores the same four extras as a favourite.
 */
package com.ZendaNo.eNotebook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ZendaNo.eNotebook.R;
import com.ZendaNo.eNotebook.utility.FavoriteManager;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows every page of the PDF named by the extras. It is kept as Downloads/UniqueId in the app's
 * external files: downloaded from PdfViewURL when not there yet, then opened with Password.
 */
public class PdfViewerActivity extends AppCompatActivity {
    /**
     * Filled only from runOnUiThread, with one ImageView per page or a single error TextView.
     */
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("ActionBarTitle"));
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        // PDFBox's Android resource loader has to be initialised before PDDocument.load runs on
        // the worker thread.
        PDFBoxResourceLoader.init(getApplicationContext());
        // For UniqueId "ench2" this is Downloads/ench2 under the app's external files. Whether
        // this file exists is all that decides if a download happens.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getIntent().getStringExtra("UniqueId"));
        // Network access and rendering run off the UI thread; Android throws if the network is
        // used on the main thread.
        new Thread(() -> {
            try {
                if (!file.exists()) {
                    download(getIntent().getStringExtra("PdfViewURL"), file);
                }
                // All pages are rendered before any is shown, so the screen stays empty until the
                // last page is done.
                List<Bitmap> bitmaps = render(file, getIntent().getStringExtra("Password"));
                runOnUiThread(() -> {
                    for (Bitmap bitmap : bitmaps) {
                        ImageView page = new ImageView(this);
                        page.setAdjustViewBounds(true);
                        page.setImageBitmap(bitmap);
                        pages.addView(page);
                    }
                });
            } catch (IOException e) {
                // A partial download or a file that can't be opened is not kept.
                file.delete();
                runOnUiThread(() -> {
                    TextView message = new TextView(this);
                    message.setText("Could not open the PDF: " + e.getMessage());
                    pages.addView(message);
                });
            }
        }).start();
    }

    /**
     * Any status other than 200 throws before a file is created, so nothing is left behind.
     * Files.copy throws if the target already exists, which the caller avoids by checking first.
     */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath());
            }
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    private static List<Bitmap> render(File file, String password) throws IOException {
        List<Bitmap> bitmaps = new ArrayList<>();
        // try-with-resources closes the document even if rendering throws. A wrong password makes
        // load throw an IOException, which the caller turns into a deleted file and a message.
        try (PDDocument document = PDDocument.load(file, password)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int page = 0; page < document.getNumberOfPages(); page++) {
                bitmaps.add(renderer.renderImage(page));
            }
        }
        return bitmaps;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.add_favorite, Menu.NONE, "Add to favourites").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * addFavorite appends without checking, so tapping this action twice stores two identical
     * entries.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.add_favorite) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = getIntent();
        new FavoriteManager(this).addFavorite(intent.getStringExtra("ActionBarTitle"), intent.getStringExtra("PdfViewURL"),
                intent.getStringExtra("UniqueId"), intent.getStringExtra("Password"));
        Toast.makeText(this, "Added to favourites", Toast.LENGTH_SHORT).show();
        return true;
    }
}
