/*
 * Tests the Help menu items and the window size kept between starts. Before each test the home
 * folder is created, the ini file deleted and a new SOFC built, so each test starts from the
 * default view; afterwards all windows are disposed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * The Help and View menus, and the ini file that keeps the view.
 */
class MenuTest {
	static File home=new File(System.getProperty("user.home"));
	static File ini=new File(home,"Application Data/jososoft/StyleOldFormatConverter.ini");
	SOFC s;

	@BeforeEach void open() {
		home.mkdirs();
		ini.delete();
		s=new SOFC();
	}

	@AfterEach void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/** Waits until the events posted so far, such as a closed window's, have been handled. */
	static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test void webPagesReachTheBrowser() throws Exception {
		// Each fired item is expected to add one line to this log, in order; the page opens
		// outside this thread, so the loop polls up to 100 times at 50 ms until line i+1 arrives.
		Path log=Path.of(System.getenv("TMPDIR"),"xdg-open.log");
		Files.deleteIfExists(log);
		String[] items={"onlineHelp", "tech_help", "checkNew"};
		for (int i=0;i<3;i++) {
			Ui.fire(s,items[i]);
			for (int t=0;t<100 && (!Files.exists(log) || Files.readAllLines(log).size()<=i);t++)
				Thread.sleep(50);
		}
		String www=(String)Ui.get(s,"www");
		assertEquals(List.of(www+"/help.htm"
				, "http://www.converter-tools.example/yamaha/articles/software_5.htm"
				, www+"/index.htm#1.20"),Files.readAllLines(log));
	}

	/**
	 * A second fire while the window is open must still leave one window; only after it closes
	 * does a fire open another.
	 */
	@Test void helpShowsReadmeOnceAtATime() throws Exception {
		Ui.fire(s,"help");
		Ui.fire(s,"help");
		List<Window> w=Ui.shown("Help");
		assertEquals(1,w.size());
		assertEquals(Files.readString(Path.of("readme.txt")),Ui.find(w.get(0),JTextArea.class).getText());
		// WINDOW_CLOSING lets DISPOSE_ON_CLOSE dispose the frame; the windowClosed event that
		// clears aktiv is queued, so settle waits for it before counting.
		w.get(0).dispatchEvent(new WindowEvent(w.get(0),WindowEvent.WINDOW_CLOSING));
		settle();
		assertTrue(Ui.shown("Help").isEmpty());
		Ui.fire(s,"help");
		assertEquals(1,Ui.shown("Help").size());
	}

	@Test void registrationOnceAtATime() throws Exception {
		Ui.fire(s,"regis");
		Ui.fire(s,"regis");
		List<Window> w=Ui.shown("Registration");
		assertEquals(1,w.size());
		Ui.find(w.get(0),JButton.class).doClick();
		settle();
		assertTrue(Ui.shown("Registration").isEmpty());
		Ui.fire(s,"regis");
		assertEquals(1,Ui.shown("Registration").size());
	}

	@Test void aboutShowsTheProgramsDetails() throws Exception {
		// showMessageDialog blocks until closed, so the item is fired later on the event thread
		// while this thread polls for the dialog; a Runnable cannot throw, hence the catch.
		SwingUtilities.invokeLater(() -> {
			try {Ui.fire(s,"about");} catch (Exception e) {}
		});
		for (int t=0;t<100 && Ui.shown("About").isEmpty();t++) Thread.sleep(50);
		Dialog d=(Dialog)Ui.shown("About").get(0);
		assertTrue(d.isModal());
		String text=(String)Ui.find(d,JOptionPane.class).getMessage();
		for (String f : new String[] {"app_name", "ver", "copyright", "email", "www"})
			assertTrue(text.contains((String)Ui.get(s,f)),f);
		Ui.find(d,JButton.class).doClick();
		settle();
		assertTrue(Ui.shown("About").isEmpty());
	}

	@Test void viewIsKeptForTheNextStart() throws Exception {
		Dimension normal=s.getSize();
		Ui.fire(s,"w2");
		// checkPermission allows everything but checkExit throws, so a System.exit reached from
		// the exit item ends as a SecurityException here instead of stopping the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {throw new SecurityException("exit");}
		});
		try {
			Ui.fire(s,"exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		// A new SOFC reads the ini written on exit, so it must open at the w2 size.
		SOFC next=new SOFC();
		assertNotEquals(normal,next.getSize());
		assertEquals(s.getSize(),next.getSize());
	}

	@Test void iniInTheOldFolderIsMoved() throws Exception {
		// An ini left directly in Application Data is moved into the jososoft folder with its
		// text, which becomes view.
		File old=new File(home,"Application Data/StyleOldFormatConverter.ini");
		Files.writeString(old.toPath(),"1.5");
		SOFC next=new SOFC();
		assertFalse(old.exists());
		assertEquals("1.5",Files.readString(ini.toPath()));
		assertEquals(1.5,(double)Ui.get(next,"view"),1e-9);
	}
}
