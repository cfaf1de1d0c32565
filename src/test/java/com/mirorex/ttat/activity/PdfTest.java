/*
 * Before each test, logs in, opens Home, clicks the PDF tab and builds PdfActivity from the intent
 * Home started, so it carries the extras Home gave it. Tests tap rows, which must show a dialog at
 * once, then run the main looper until the viewer intent or a snackbar appears. After each test
 * the stub server is started again because one test stops it.
 */
package com.mirorex.ttat.activity;

import static com.mirorex.ttat.TestSupport.nextStarted;
import static com.mirorex.ttat.TestSupport.snackbarText;
import static com.mirorex.ttat.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.adapter.PdfAdapter;
import com.mirorex.ttat.model.PdfModel;
import com.mirorex.ttat.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The PDF list, and opening a PDF: connection check, download, viewer intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    /**
     * The activity under test, built anew in openPdfTab.
     */
    private PdfActivity pdfs;

    @Before
    public void openPdfTab() throws Exception {
        TestSupport.logIn(StubServer.start(), "asha@example.com");
        HomeActivity home = HomeTest.openHome();
        home.findViewById(R.id.layout_pdf_tab).performClick();
        Intent intent = nextStarted(home);
        assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
        pdfs = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
    }

    @After
    public void restartServer() throws Exception {
        // Starts the stub server again, because anUnreachableServerShowsNoInternetConnection stops
        // it mid-test.
        StubServer.start();
    }

    private RecyclerView loadedList() {
        RecyclerView list = pdfs.findViewById(R.id.rl_pdf);
        // Waits only for a holder at position 1, so the list needs at least two rows; tap(0) and
        // tap(1) both rely on it.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    private void tap(int position) {
        loadedList().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Each tap must show its dialog at once; the later checks assert it has been dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void assertSnackbarAndNoDialog(String message) {
        waitFor(() -> snackbarText(pdfs) != null);
        assertEquals(message, snackbarText(pdfs));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAPdfDownloadsItAndOpensTheViewer() throws Exception {
        View first = loadedList().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_numbers)).getText().toString());
        assertEquals("Staff handbook", ((TextView) first.findViewById(R.id.tv_pdf_name)).getText().toString());

        tap(0);
        waitFor(() -> shadowOf(pdfs).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(pdfs).getNextStartedActivity();
        // The tapped handbook is expected at pdfTTAT/Read.pdf on external storage. The check below
        // compares it byte for byte with the file the stub serves.
        File file = new File(Environment.getExternalStorageDirectory(), "pdfTTAT/Read.pdf");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/handbook.pdf")), Files.readAllBytes(file.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnreachableServerShowsNoInternetConnection() {
        loadedList();
        // Stopped after the list has loaded, so only the connection check made by the tap fails.
        StubServer.stop();
        tap(0);
        assertSnackbarAndNoDialog("No Internet Connection!");
    }

    @Test
    public void aFailedDownloadShowsUnableToOpen() {
        // The second row's download fails on the stub, so no viewer opens.
        tap(1);
        assertSnackbarAndNoDialog("Unable to open pdf,please try again");
    }

    @Test
    public void aRowWithNoLinkShowsNothingOfTheRowItsHolderShowedBefore() {
        RecyclerView list = loadedList();
        // The second model has an empty link. Binding it into the holder the first row used must
        // leave both texts empty, neither "1" and "Staff handbook" nor its own name.
        List<PdfModel> models = Arrays.asList(new PdfModel("1", "Staff handbook", "/files/handbook.pdf"), new PdfModel("3", "Draft", ""));
        PdfAdapter adapter = new PdfAdapter(pdfs, models, position -> { });
        // The real list serves only as the parent for inflation; the holder is never attached to
        // it.
        PdfAdapter.PdfViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_numbers)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_pdf_name)).getText().toString());
    }
}
