/*
 * Handles clicks on a link label: each click parses the stored link and, only for an http or https
 * scheme, passes the URI and the frame to a new LinkRunner and calls execute.
 */
package com.obvaren.gespage.popup.client.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;

public class LinkMouseListener extends MouseAdapter {

	private final String link;

	private final JFrame frameToHide;

	public LinkMouseListener(String link, JFrame frameToHide) {
		this.link = link;
		this.frameToHide = frameToHide;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {

		try {
			URI uri = new URI(link);
			String scheme = uri.getScheme();
			if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				return;
			}
			LinkRunner runner = new LinkRunner(uri, frameToHide);
			runner.execute();
		} catch (URISyntaxException use) {
			throw new AssertionError(use + ": " + link);
		}
	}
}
