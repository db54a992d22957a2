/*
 * Shows saved favourites held as four parallel lists of titles, URLs, ids and passwords, and opens
 * a tapped entry in PdfViewerActivity when NetworkUtils reports a connection. Deleting one row or
 * clearing all changes the in-memory lists at once and shows a snackbar with an Undo action.
 * FavoriteManager is told to remove or clear the stored favourites only when that snackbar is
 * dismissed without Undo being tapped. Undo puts the captured values back into the lists.
 * setRecyclerView must be called before any delete or clear, because the snackbars are anchored to
 * that view and undo scrolls it.
 */
package com.ZendaNo.eNotebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ZendaNo.eNotebook.R;
import com.ZendaNo.eNotebook.activity.PdfViewerActivity;
import com.ZendaNo.eNotebook.utility.FavoriteManager;
import com.ZendaNo.eNotebook.utility.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {
    /**
     * The four lists stay index-aligned, with entry i in each belonging to the same favourite.
     * Every add or remove therefore touches all four at the same index, and getItemCount counts
     * titles only.
     */
    private final List<String> favoriteTitles;
    private final List<String> favoriteUrls;
    private final List<String> favoriteUniqueIds;
    private final List<String> favoritePasswords;
    private final FavoriteManager favoriteManager;
    private final Context context;
    private RecyclerView recyclerView;

    // Index Background Colors for Views
    private final int[] colors = {
            R.color.color1, R.color.color2, R.color.color3,
            R.color.color4, R.color.color5, R.color.color6, R.color.color7
    };
    /**
     * Copies taken by clearAllItems and added back by undoClear; they stay null until the first
     * clear.
     */
    private List<String> backupTitles;
    private List<String> backupUrls;
    private List<String> backupUniqueIds;
    private List<String> backupPasswords;
    /**
     * Set by the delete button before deleteItem runs; deleteItem captures its own copies of the
     * values for undo and for the stored removal.
     */
    private int recentlyDeletedPosition;
    private String recentlyDeletedTitle;
    private String recentlyDeletedUrl;
    private String recentlyDeletedUniqueId;
    private String recentlyDeletedPassword;
    /**
     * The layout's download icon and button views are used here as the delete controls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView DeleteIcon;
        private final CardView DeleteButton;
        private final TextView Title;
        private final TextView Index;
        public ProgressBar progressBar;
        private final CardView circularBackground;

        public ViewHolder(View layout) {
            super(layout);
            DeleteIcon = layout.findViewById(R.id.DownloadIcon);
            DeleteButton = layout.findViewById(R.id.DownloadButton);
            Title = layout.findViewById(R.id.Title);
            Index = layout.findViewById(R.id.Index);
            progressBar = layout.findViewById(R.id.progressBar);
            circularBackground = layout.findViewById(R.id.circleBackground);
        }
    }

    /**
     * The arrays are copied into ArrayLists because a list from Arrays.asList alone is fixed-size
     * and would throw on remove or add. All four arrays must be the same length, since binding
     * reads each list at the same index.
     */
    public FavoriteAdapter(String[] titles,String[] urls,String[] uniqueIds,String[] passwords,Context context) {
        this.context = context;
        this.favoriteTitles = new ArrayList<>(Arrays.asList(titles));
        this.favoriteUrls = new ArrayList<>(Arrays.asList(urls));
        this.favoriteUniqueIds = new ArrayList<>(Arrays.asList(uniqueIds));
        this.favoritePasswords = new ArrayList<>(Arrays.asList(passwords));
        this.favoriteManager = new FavoriteManager(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_row, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String title = favoriteTitles.get(position);
        String url = favoriteUrls.get(position);
        String uniqueId = favoriteUniqueIds.get(position);
        String password = favoritePasswords.get(position);

        holder.Title.setText(title);
        int colorIndex = position % colors.length;
        int color = holder.itemView.getContext().getResources().getColor(colors[colorIndex]);
        holder.circularBackground.setCardBackgroundColor(color);
        holder.Index.setText(String.valueOf(position + 1));
        holder.DeleteIcon.setImageResource(R.drawable.ic_delete);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isInternetAvailable(context)) {
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("ActionBarTitle", title);
                    intent.putExtra("PdfViewURL", url);
                    intent.putExtra("UniqueId", uniqueId);
                    intent.putExtra("Password", password);
                    intent.putExtra("position", holder.getAdapterPosition());
                    context.startActivity(intent);
                } else {
                    // Show a message to the user indicating no Internet connection
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.DeleteButton.setOnClickListener(v -> {
            // NO_POSITION means the row is being removed or is not yet laid out, and using it
            // would index -1, so the tap is ignored.
            recentlyDeletedPosition = holder.getAdapterPosition();
            if (recentlyDeletedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            recentlyDeletedTitle = title;
            recentlyDeletedUrl = url;
            recentlyDeletedUniqueId = uniqueId;
            recentlyDeletedPassword = password;

            deleteItem(recentlyDeletedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return favoriteTitles.size();
    }


    public void deleteItem(int position) {
        // The values are read before removal so the undo action and the dismiss callback can
        // restore or persist them.
        String deletedTitle = favoriteTitles.get(position);
        String deletedUrl = favoriteUrls.get(position);
        String deletedUniqueId = favoriteUniqueIds.get(position);
        String deletedPassword = favoritePasswords.get(position);

        favoriteTitles.remove(position);
        favoriteUrls.remove(position);
        favoritePasswords.remove(position);
        favoriteUniqueIds.remove(position);
        notifyItemRemoved(position);

        Snackbar snackbar = Snackbar.make(recyclerView, "Item deleted", Snackbar.LENGTH_LONG);
        // Undo reinserts at the original index in all four lists; deleting position 2 and tapping
        // Undo puts the entry back at 2.
        snackbar.setAction("Undo", view -> undoDelete(deletedTitle,deletedUrl, deletedUniqueId, deletedPassword, position));
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Any dismissal other than tapping Undo, such as a timeout, a swipe or a newer
                // snackbar replacing this one, commits the removal to FavoriteManager.
                if (event != DISMISS_EVENT_ACTION) {
                    // Remove the item from the data source permanently only if the delete was not undone
                    favoriteManager.removeFavorite(deletedTitle, deletedUrl, deletedUniqueId, deletedPassword);
                }
            }
        });
        snackbar.show();
    }

    private void undoDelete(String deletedTitle,String deletedUrl, String deletedUniqueId, String deletedPassword, int deletedPosition) {
        favoriteTitles.add(deletedPosition, deletedTitle);
        favoriteUrls.add(deletedPosition, deletedUrl);
        favoriteUniqueIds.add(deletedPosition, deletedUniqueId);
        favoritePasswords.add(deletedPosition, deletedPassword);
        notifyItemInserted(deletedPosition);
        recyclerView.scrollToPosition(deletedPosition);
    }
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void clearAllItems() {
        // Copies are taken because the lists are cleared next; undoClear adds them back in the
        // same order.
        backupTitles = new ArrayList<>(favoriteTitles);
        backupUrls = new ArrayList<>(favoriteUrls);
        backupUniqueIds = new ArrayList<>(favoriteUniqueIds);
        backupPasswords = new ArrayList<>(favoritePasswords);

        favoriteTitles.clear();
        favoriteUrls.clear();
        favoriteUniqueIds.clear();
        favoritePasswords.clear();
        notifyDataSetChanged();
        // Show a Snackbar to inform the user about the undo option
        Snackbar snackbar = Snackbar.make(recyclerView, "All items cleared", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", view -> undoClear());
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // The stored favourites are cleared only when the snackbar closes without Undo
                // being tapped.
                if (event != DISMISS_EVENT_ACTION) {
                    // Clear all items from the data source permanently only if the clear was not undone
                    favoriteManager.clearFavorites();
                }
            }
        });
        snackbar.show();
    }
    /**
     * Appends the backups to whatever the lists now hold, refreshes every row, and scrolls to the
     * top so the first restored entry is in view.
     */
    private void undoClear() {
        favoriteTitles.addAll(backupTitles);
        favoriteUrls.addAll(backupUrls);
        favoriteUniqueIds.addAll(backupUniqueIds);
        favoritePasswords.addAll(backupPasswords);
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }
    /**
     * Checks only the titles list, relying on all four lists staying the same length.
     */
    public boolean isEmpty() {
        return favoriteTitles.isEmpty();
    }
}
