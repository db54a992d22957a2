/*
 * Binds a list of Content items to rows that each offer an English and an Assamese PDF, using
 * UrlFilterManager to derive a local file id, a viewer URL and a password from each language's
 * URL. Each bind looks in the app's external Downloads directory for a file named by each id, and
 * shows that language's image view only when the file is there. Tapping the row or a language card
 * starts PdfViewerActivity with that language's details when NetworkUtils reports a connection,
 * and shows a toast otherwise. Tapping a visible image view asks before deleting the local copy,
 * then rebinds the row.
 */
package com.ZendaNo.eNotebook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ZendaNo.eNotebook.R;
import com.ZendaNo.eNotebook.activity.PdfViewerActivity;
import com.ZendaNo.eNotebook.models.Content;
import com.ZendaNo.eNotebook.utility.NetworkUtils;
import com.ZendaNo.eNotebook.utility.UrlFilterManager;

import java.io.File;
import java.util.List;

/**
 * The list and context come from the caller; the list is only read by position here, so whoever
 * changes it must notify the adapter.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

    private final List<Content> contentList;
    private final Context context;
    /**
     * Seven colour resources, cycled by row position to tint the index circle.
     */
    private final int[] colors = {
            R.color.color1, R.color.color2, R.color.color3,
            R.color.color4, R.color.color5, R.color.color6, R.color.color7
    };
    /**
     * Looks up the row's views once per inflated layout so each bind only sets values; pdfFile is
     * reassigned on every bind and ends up holding the Assamese file.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleEnglish;
        private final TextView titleAssamese;
        private final TextView indexTextView;
        private final CardView circularBackground;
        private final CardView englishCardView;
        private final CardView assameseCardView;
        private final ImageView englishImageView;
        private final ImageView assameseImageView;
        private File pdfFile;
        public ViewHolder(View view) {
            super(view);
            titleEnglish = view.findViewById(R.id.titleEnglish);
            titleAssamese = view.findViewById(R.id.titleAssamese);
            indexTextView = view.findViewById(R.id.indexTextView);
            circularBackground = view.findViewById(R.id.circleBackground);
            englishCardView = view.findViewById(R.id.englishCardView);
            assameseCardView = view.findViewById(R.id.assameseCardView);
            englishImageView = view.findViewById(R.id.englishImageView);
            assameseImageView = view.findViewById(R.id.assameseImageView);
        }
    }
    public ContentAdapter(List<Content> contentList, Context context) {
        this.contentList = contentList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Content content = contentList.get(position);
        holder.titleEnglish.setText(content.getTitle().getEnglish());
        holder.titleAssamese.setText(content.getTitle().getAssamese());
        // A new UrlFilterManager is built on each bind and reused for both languages, so the
        // English id, URL and password are read into locals before setUrl is called with the
        // Assamese URL; the click listeners close over these locals.
        UrlFilterManager urlFilterManager = new UrlFilterManager(context);

        urlFilterManager.setUrl(content.getUrl().getEnglish());
        // Every slash and every ".pdf" is removed to form the local file name, e.g. "/a/b.pdf"
        // becomes "ab"; the same name is used for the existence check, the viewer extra and
        // deletion.
        String UniqueId_English = urlFilterManager.getUniqueId().replace("/","").replace(".pdf","");
        String PdfViewURL_English = urlFilterManager.getPdfViewURL();
        String Password_English = urlFilterManager.getPdfPassword();

        urlFilterManager.setUrl(content.getUrl().getAssamese());
        String UniqueId_Assamese = urlFilterManager.getUniqueId().replace("/","").replace(".pdf","");
        String PdfViewURL_Assamese = urlFilterManager.getPdfViewURL();
        String Password_Assamese = urlFilterManager.getPdfPassword();

        // Existence is checked again on every bind, so rebinding the row after a download or
        // deletion updates which image view shows.
        holder.pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), UniqueId_English);
        if (holder.pdfFile.exists()) {
            holder.englishImageView.setVisibility(View.VISIBLE);
        } else {
            holder.englishImageView.setVisibility(View.GONE);
        }

        holder.pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), UniqueId_Assamese);
        if (holder.pdfFile.exists()) {
            holder.assameseImageView.setVisibility(View.VISIBLE);
        } else {
            holder.assameseImageView.setVisibility(View.GONE);
        }

        // Colours repeat every seven rows: position 9 gives 9 % 7 = 2, the third colour, and the
        // index label shows the 1-based number 10.
        int colorIndex = position % colors.length;
        int color = holder.itemView.getContext().getResources().getColor(colors[colorIndex]);
        holder.circularBackground.setCardBackgroundColor(color);
        holder.indexTextView.setText(String.valueOf(position+1));

        // Handle the click event for opening the PDF
        holder.itemView.setOnClickListener(v -> {
            if (NetworkUtils.isInternetAvailable(context)) {
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("ActionBarTitle", content.getTitle().getAssamese());
                intent.putExtra("UniqueId", UniqueId_Assamese);
                // The position is read at click time rather than taken from the bound position,
                // which can be out of date after items are inserted or removed.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("PdfViewURL", PdfViewURL_Assamese);
                intent.putExtra("Password", Password_Assamese);
                context.startActivity(intent);
            } else {
                // Show a message to the user indicating no Internet connection
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        holder.englishCardView.setOnClickListener(v -> {
            if (NetworkUtils.isInternetAvailable(context)) {
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("ActionBarTitle", content.getTitle().getEnglish());
                intent.putExtra("UniqueId", UniqueId_English);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("PdfViewURL",PdfViewURL_English);
                intent.putExtra("Password", Password_English);
                context.startActivity(intent);
            } else {
                // Show a message to the user indicating no Internet connection
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        holder.assameseCardView.setOnClickListener(v -> {
            if (NetworkUtils.isInternetAvailable(context)) {
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("ActionBarTitle", content.getTitle().getAssamese());
                intent.putExtra("UniqueId", UniqueId_Assamese);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("PdfViewURL", PdfViewURL_Assamese);
                intent.putExtra("Password", Password_Assamese);
                context.startActivity(intent);
            } else {
                // Show a message to the user indicating no Internet connection
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // These image views are visible only when that language's local file exists, and act as
        // its delete buttons.
        holder.englishImageView.setOnClickListener(v -> {
            DeleteLocalPdf(holder.getAdapterPosition(),content.getTitle().getEnglish(),UniqueId_English);
        });
        holder.assameseImageView.setOnClickListener(v -> {
            DeleteLocalPdf(holder.getAdapterPosition(),content.getTitle().getAssamese(),UniqueId_Assamese);
        });

    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }
    /**
     * Does nothing when the file is absent. Otherwise it shows a dialog that cannot be dismissed
     * by tapping outside, and after a successful delete it calls notifyItemChanged so
     * onBindViewHolder checks again and hides the image view. A failed delete leaves both the file
     * and the row as they were.
     */
    private void DeleteLocalPdf(int position,String title,String uniqueId) {
        // the PDF is stored in the app's external Downloads directory
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uniqueId);
        if (file.exists()){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage("Are you sure you want to delete this file from your device?");
            builder.setIcon(R.drawable.ic_delete);
            builder.setCancelable(false);
            builder.setPositiveButton("Delete", (dialog, which) -> {
                if (file.delete()) {
                    Toast.makeText(context, "File deleted successfully", Toast.LENGTH_SHORT).show();
                    notifyItemChanged(position);
                }
                else {
                    Toast.makeText(context, "Failed to delete the file", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton("No",null);
            builder.show();
        }
    }
}
