import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
 * Shows a text file in a read-only window; aktiv stays true while the window is open, so the menu
 * opens one at a time. Where the file cannot be read, the web page url is opened instead.
 */
public class Help {
	static boolean aktiv=false;

	Help(String file, String url) {
		String s;
		try {
			s=Files.readString(Path.of(file));
		} catch (IOException e) {new Browse(url); return;}
		aktiv=true;
		JFrame f=new JFrame("Help");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.addWindowListener(
				new WindowAdapter() {
					public void windowClosed(WindowEvent e) {aktiv=false;}
				}
				);
		JTextArea text=new JTextArea(s,30,80);
		text.setEditable(false);
		// monospaced, so the option table in the file lines up
		text.setFont(new Font(Font.MONOSPACED,Font.PLAIN,12));
		text.setCaretPosition(0);
		f.add(new JScrollPane(text));
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}
}
