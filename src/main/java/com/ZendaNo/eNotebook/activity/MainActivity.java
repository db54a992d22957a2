/*
 * Reads the notes from the app's assets at launch and shows them in a RecyclerView through a
 * ContentAdapter, with a bar action that opens FavoriteActivity. The asset is parsed once, in
 * onCreate on the main thread. onResume only rebinds the rows built from that parse, so what each
 * row shows can change without the list being read again.
 */
package com.ZendaNo.eNotebook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZendaNo.eNotebook.R;
import com.ZendaNo.eNotebook.adapter.ContentAdapter;
import com.ZendaNo.eNotebook.models.Content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The launcher: lists the notes of assets/content.json.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Held so that onResume can reach the adapter; it is set in onCreate, which always runs before
     * onResume.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ContentAdapter(loadContents(), this));
        setContentView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding shows the delete icon of a PDF downloaded in the viewer meanwhile.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.favorites, Menu.NONE, "Favourites").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one Content per array entry, in file order. Each entry needs a title object and a url
     * object, each with english and assamese strings, as in
     * {"title":{"english":"...","assamese":"..."},"url":{...}}; a missing key makes getString
     * throw.
     */
    private List<Content> loadContents() {
        List<Content> contents = new ArrayList<>();
        try (InputStream in = getAssets().open("content.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as a single token.
            JSONArray notes = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < notes.length(); i++) {
                JSONObject title = notes.getJSONObject(i).getJSONObject("title");
                JSONObject url = notes.getJSONObject(i).getJSONObject("url");
                contents.add(new Content(
                        new Content.Text(title.getString("english"), title.getString("assamese")),
                        new Content.Text(url.getString("english"), url.getString("assamese"))));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed asset stops the launch instead of showing an empty list.
            throw new IllegalStateException("assets/content.json can't be read", e);
        }
        return contents;
    }
}
