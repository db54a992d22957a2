/*
 * Exercises the app end to end under Robolectric: each test starts from MainActivity or a fresh
 * screen, taps views or menu items, and checks what the activities show, start or store. The
 * shared helpers read a screen's content view after idling the main looper, reach rows through
 * their view holders, wait for the PDF viewer's worker thread by polling, and serve PDFs from
 * stubs/notes over a local HttpServer. Favourites are seeded and read back through a
 * FavoriteManager over the same preferences the app uses.
 */
package com.ZendaNo.eNotebook;

import static android.os.Looper.getMainLooper;
import static com.google.android.material.R.id.snackbar_action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ZendaNo.eNotebook.activity.FavoriteActivity;
import com.ZendaNo.eNotebook.activity.MainActivity;
import com.ZendaNo.eNotebook.activity.PdfViewerActivity;
import com.ZendaNo.eNotebook.utility.FavoriteManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Each feature of the app, run from MainActivity, the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a fresh application, so this store starts empty in every test.
     */
    private final FavoriteManager favorites = new FavoriteManager(RuntimeEnvironment.getApplication());
    private HttpServer server;

    /**
     * The same file that PdfViewerActivity keeps for a given uniqueId, so tests can create or
     * check it directly.
     */
    private static File downloaded(String uniqueId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uniqueId);
    }

    /** The view that the activity shows, laid out. */
    static View shown(Activity activity) {
        // Idling runs the posted layout passes first. Child 0 of the content frame is the view the
        // activity passed to setContentView.
        shadowOf(getMainLooper()).idle();
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) shown(activity);
    }

    static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so asking
        // for one past the visible area throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a note's English card in a new MainActivity and returns what it starts. */
    private static Intent englishCard(int position) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        row(main, position).findViewById(R.id.englishCardView).performClick();
        // getNextStartedActivity hands back the next recorded intent and removes it, or returns
        // null when none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The viewer's pages, once its download and rendering have ended. */
    static ViewGroup pages(PdfViewerActivity viewer) throws InterruptedException {
        // The viewer shows a ScrollView whose only child is the page container.
        ViewGroup pages = (ViewGroup) ((ViewGroup) shown(viewer)).getChildAt(0);
        // Polls for up to 300 × 50 ms = 15 s. The worker thread's runOnUiThread posts to the main
        // looper, which Robolectric runs only when idled, so each round idles it. A single posted
        // runnable adds all pages at once, so one child means the work is finished. After the time
        // limit the container is returned even if it is still empty.
        for (int i = 0; i < 300 && pages.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return pages;
    }

    /** Serves stubs/notes where server_url points, until the test ends. */
    private void startNotesServer() throws Exception {
        // The port is fixed at 8000, matching the URLs in the tests; create throws if the port is
        // already taken.
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", exchange -> {
            // A request for /en/ch2.pdf is answered with stubs/notes/en/ch2.pdf, resolved against
            // the working directory. A missing file throws before any headers are sent.
            byte[] pdf = Files.readAllBytes(Paths.get("stubs/notes" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopNotesServer() {
        // server stays null in tests that never start one.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens the favourites screen from MainActivity's bar. */
    private static FavoriteActivity favoriteScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // clickMenuItem calls the activity's onOptionsItemSelected, as a tap on the bar action
        // would.
        shadowOf(main).clickMenuItem(R.id.favorites);
        return Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void addTwoFavorites() {
        // Each call is one entry in the order title, url, uniqueId, password. No file or server is
        // needed for these values.
        favorites.addFavorite("Chapter 1", "http://localhost:8000/en/ch1.pdf", "ench1", "leaf42");
        favorites.addFavorite("অধ্যায় ২", "http://localhost:8000/as/ch2.pdf", "asch2", "cloud23");
    }

    @Test
    public void listsNotesAndShowsDeleteIconOfDownloadedPdfs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The test assets hold exactly two notes, so both rows are laid out.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        View row = row(activity, 1);
        assertEquals("Chapter 2: Acids, Bases and Salts", text(row, R.id.titleEnglish));
        assertEquals("অধ্যায় ২: এছিড, ক্ষাৰক আৰু লৱণ", text(row, R.id.titleAssamese));
        assertEquals("2", text(row, R.id.indexTextView));
        // Each row's circle takes its colour by position; the second row uses color2.
        assertEquals(activity.getColor(R.color.color2),
                ((CardView) row.findViewById(R.id.circleBackground)).getCardBackgroundColor().getDefaultColor());
        // No ench2 file exists yet, so the English delete icon is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.englishImageView).getVisibility());

        // An empty file is enough, since only the file's existence is checked.
        downloaded("ench2").createNewFile();
        // Pausing and resuming runs onResume, which rebinds the rows and picks up the new file.
        controller.pause().resume();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.englishImageView).getVisibility());
    }

    @Test
    public void cardsAndRowOpenTheViewerOnlyWhenOnline() {
        // The English card of the first note carries all four viewer extras plus the row position.
        Intent intent = englishCard(0);
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Chapter 1: Chemical Reactions", intent.getStringExtra("ActionBarTitle"));
        assertEquals("http://localhost:8000/en/ch1.pdf", intent.getStringExtra("PdfViewURL"));
        assertEquals("ench1", intent.getStringExtra("UniqueId"));
        assertEquals("leaf42", intent.getStringExtra("Password"));
        assertEquals(0, intent.getIntExtra("position", -1));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View row = row(activity, 0);
        row.findViewById(R.id.assameseCardView).performClick();
        assertEquals("asch1", shadowOf(activity).getNextStartedActivity().getStringExtra("UniqueId"));
        // A tap on the row itself also starts the viewer, here with a password other than the
        // English card's.
        row.performClick();
        assertEquals("river17", shadowOf(activity).getNextStartedActivity().getStringExtra("Password"));

        // Without an active network, isInternetAvailable is false: nothing is started and a toast
        // is shown instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteIconAsksBeforeDeletingTheDownloadedPdf() throws Exception {
        // The file exists before the activity starts, so the Assamese icon is visible from the
        // first bind.
        File pdf = downloaded("asch2");
        pdf.createNewFile();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View icon = row(activity, 1).findViewById(R.id.assameseImageView);
        icon.performClick();
        // Declining the dialog keeps both the file and the icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.assameseImageView).getVisibility());
        assertTrue(pdf.exists());

        // The same icon view is still bound to row 1, so tapping it again asks again.
        icon.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.assameseImageView).getVisibility());
        assertFalse(pdf.exists());
    }

    @Test
    public void viewerDownloadsThePdfOnceAndShowsItsPages() throws Exception {
        // The intent is taken before the server starts, because tapping a card does not contact
        // the server.
        Intent intent = englishCard(1);
        startNotesServer();
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertTrue(pages(viewer).getChildAt(0) instanceof ImageView);
        assertEquals("Chapter 2: Acids, Bases and Salts", viewer.getSupportActionBar().getTitle());
        assertTrue(downloaded("ench2").exists());
        // With the server gone, the kept copy is opened.
        server.stop(0);
        viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertTrue(pages(viewer).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void wrongPasswordShowsAMessageAndKeepsNoFile() throws Exception {
        startNotesServer();
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class,
                englishCard(0).putExtra("Password", "wrong")).setup().get();
        assertTrue(((TextView) pages(viewer).getChildAt(0)).getText().toString().contains("password"));
        assertFalse(downloaded("ench1").exists());
    }

    @Test
    public void viewerBarActionAddsThePdfToFavourites() {
        // No server runs here. The favourite is stored from the intent extras alone, whatever the
        // worker thread does.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, englishCard(1)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.add_favorite);
        // Each inner array is one column holding a single favourite's value.
        assertArrayEquals(new String[][]{{"Chapter 2: Acids, Bases and Salts"}, {"http://localhost:8000/en/ch2.pdf"}, {"ench2"}, {"stone8"}},
                favorites.getFavorites());
    }

    @Test
    public void favouritesShowInOrderAndOpenTheViewer() {
        addTwoFavorites();
        FavoriteActivity activity = favoriteScreen();
        // Index shows the position counted from 1, so the second row reads "2".
        assertEquals("Chapter 1", text(row(activity, 0), R.id.Title));
        View second = row(activity, 1);
        assertEquals("2", text(second, R.id.Index));
        second.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("অধ্যায় ২", intent.getStringExtra("ActionBarTitle"));
        assertEquals("http://localhost:8000/as/ch2.pdf", intent.getStringExtra("PdfViewURL"));
        assertEquals("asch2", intent.getStringExtra("UniqueId"));
        assertEquals("cloud23", intent.getStringExtra("Password"));
    }

    @Test
    public void deletedFavouriteComesBackOnUndoAndIsForgottenWhenItsSnackbarGoes() {
        addTwoFavorites();
        FavoriteActivity activity = favoriteScreen();
        // In a favourites row this button removes the entry.
        View delete = row(activity, 0).findViewById(R.id.DownloadButton);
        delete.performClick();
        // A second tap on the same, already removed row view leaves one row, so a double tap
        // removes a single favourite.
        delete.performClick();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // The snackbar's action brings the entry back in its old position.
        activity.findViewById(snackbar_action).performClick();
        assertEquals("Chapter 1", text(row(activity, 0), R.id.Title));

        row(activity, 0).findViewById(R.id.DownloadButton).performClick();
        // While the snackbar shows, the removal has not yet been written to the store.
        assertEquals(2, favorites.getFavorites()[0].length);
        // Ten seconds lets the snackbar time out, after which the entry is forgotten and only the
        // second favourite remains.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, favorites.getFavorites()[0].length);
        assertEquals("asch2", favorites.getFavorites()[2][0]);
    }

    @Test
    public void clearAllForgetsEveryFavouriteOrOnlySaysThereAreNone() {
        addTwoFavorites();
        FavoriteActivity activity = favoriteScreen();
        // The list empties at once, while the stored entries go only after the snackbar times out.
        shadowOf(activity).clickMenuItem(R.id.clear_all);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, favorites.getFavorites()[0].length);

        // A new screen reads the now empty store, so clear_all only shows a toast.
        activity = favoriteScreen();
        shadowOf(activity).clickMenuItem(R.id.clear_all);
        // Idles the main looper before the toast and snackbar are checked.
        shown(activity);
        assertEquals("No favourites to clear", ShadowToast.getTextOfLatestToast());
        // No snackbar is shown when there is nothing to clear.
        assertNull(activity.findViewById(snackbar_action));
    }
}
