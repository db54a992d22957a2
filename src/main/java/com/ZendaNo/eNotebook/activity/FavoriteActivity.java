/*
 * Shows the stored favourites as a one-column list and offers one bar action that empties it.
 * onCreate reads FavoriteManager's four columns once and hands them to a FavoriteAdapter, which
 * from then on holds the rows and is given the RecyclerView that shows them. The bar action only
 * asks that adapter whether it is empty and, if not, tells it to clear.
 */
package com.ZendaNo.eNotebook.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZendaNo.eNotebook.R;
import com.ZendaNo.eNotebook.adapter.FavoriteAdapter;
import com.ZendaNo.eNotebook.utility.FavoriteManager;

/**
 * Lists the saved favourites; its bar's action clears them all.
 */
public class FavoriteActivity extends AppCompatActivity {
    /**
     * Kept so the bar action works on the same adapter that onCreate built.
     */
    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[][] favorites = new FavoriteManager(this).getFavorites();
        // The columns come back as titles, urls, uniqueIds and passwords, each indexed by
        // favourite, so favorites[0][i] to favorites[3][i] describe one entry.
        adapter = new FavoriteAdapter(favorites[0], favorites[1], favorites[2], favorites[3], this);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        setContentView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.clear_all, Menu.NONE, "Clear all").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.clear_all) {
            return super.onOptionsItemSelected(item);
        }
        // With nothing listed, only a toast is shown and the adapter is not asked to clear.
        if (adapter.isEmpty()) {
            Toast.makeText(this, "No favourites to clear", Toast.LENGTH_SHORT).show();
        } else {
            adapter.clearAllItems();
        }
        return true;
    }
}
