import javax.swing.JOptionPane;

/*
 * The modal About dialog: name, version, copyright, e-mail and web address.
 */
public class About {
	About(String copyright, String email, String www, String ver, String app_name) {
		JOptionPane.showMessageDialog(null, app_name+"\nVersion "+ver+"\n\n"+copyright
				+"\n"+email+"\n"+www, "About", JOptionPane.INFORMATION_MESSAGE);
	}
}
