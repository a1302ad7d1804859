import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * The Registration window: a short text and a Close button. aktiv stays true while it is open,
 * so the menu opens one at a time.
 */
public class Regis {
	static boolean aktiv=false;

	Regis() {
		aktiv=true;
		JFrame f=new JFrame("Registration");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.addWindowListener(
				new WindowAdapter() {
					public void windowClosed(WindowEvent e) {aktiv=false;}
				}
				);
		JLabel lab=new JLabel("<html>To register this program, send your name and e-mail<br>"
				+"address to the author at the e-mail address shown under<br>"
				+"Help &gt; About.</html>");
		lab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		f.add(lab,BorderLayout.CENTER);
		JButton close=new JButton("Close");
		close.addActionListener(e -> f.dispose());
		JPanel p=new JPanel();
		p.add(close);
		f.add(p,BorderLayout.SOUTH);
		f.pack();
		f.setResizable(false);
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}
}
