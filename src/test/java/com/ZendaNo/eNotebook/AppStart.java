/*
 * Runs the app headless. It creates MainActivity, prints each listed note's index and both titles,
 * taps the first note's English card and starts the viewer with the intent that tap produced. It
 * reuses AppTest's helpers and prints either the viewer's page count or its error text.
 */
package com.ZendaNo.eNotebook;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ZendaNo.eNotebook.activity.MainActivity;
import com.ZendaNo.eNotebook.activity.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: MainActivity under Robolectric prints its notes, then opens the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Only rows that have been laid out have a view holder; for any other row, row() would
        // fail.
        for (int i = 0; i < AppTest.list(main).getAdapter().getItemCount(); i++) {
            View row = AppTest.row(main, i);
            System.out.println(AppTest.text(row, R.id.indexTextView) + ". " + AppTest.text(row, R.id.titleEnglish)
                    + " | " + AppTest.text(row, R.id.titleAssamese));
        }
        // The tap records the started intent without launching anything, so the next step builds
        // the viewer from it.
        AppTest.row(main, 0).findViewById(R.id.englishCardView).performClick();
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // pages() waits up to 15 s. A TextView as the first child is the viewer's error message;
        // otherwise every child is a page.
        View page = AppTest.pages(viewer).getChildAt(0);
        System.out.println(viewer.getSupportActionBar().getTitle() + ": "
                + (page instanceof TextView ? ((TextView) page).getText() : AppTest.pages(viewer).getChildCount() + " page(s)"));
    }
}
