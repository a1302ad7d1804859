import java.awt.Desktop;
import java.net.URI;

/*
 * Opens a web page in the user's browser: through Desktop where it can browse, otherwise with
 * xdg-open. A failure to open is ignored.
 */
public class Browse {
	Browse(String url) {
		try {
			if (Desktop.isDesktopSupported() &&
					Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] {"xdg-open", url});
			}
		} catch (Exception e) {}
	}
}
