/*
 * A SwingWorker that opens a URI in the default browser on a worker thread, then, back on the
 * event thread, disposes the given frame only when the browse succeeded; a failure is logged as a
 * warning and leaves the frame open.
 */
package com.obvaren.gespage.popup.client.ui;

import java.awt.Desktop;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import com.obvaren.gespage.popup.client.core.PopupLogger;

/**
 * Opens a link in the browser off the event thread, then disposes the frame that showed it.
 */
public class LinkRunner extends SwingWorker<Void, Void> {

    private final URI uri;

    private final JFrame frameToHide;

    public LinkRunner(URI uri, JFrame frameToHide) {
        this.uri = uri;
        this.frameToHide = frameToHide;
    }

    @Override
    protected Void doInBackground() throws Exception {
        Desktop.getDesktop().browse(uri);
        return null;
    }

    @Override
    protected void done() {
        // get() rethrows a failure of doInBackground as an ExecutionException, which is how a
        // failed browse reaches this handler.
        try {
            get();
        } catch (InterruptedException | ExecutionException e) {
            PopupLogger.logMessage(Level.WARNING, "Unable to open " + uri, e);
            return;
        }
        frameToHide.dispose();
    }
}
