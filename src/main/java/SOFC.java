/*
 * Converts MIDI-based style files into a rewritten copy, through a small Swing window whose check
 * boxes choose what the conversion does. The user picks files or a source and target folder. The
 * Convert button then feeds each path through run(), which checks the header and locates the
 * chunks that follow the MIDI data. run() remaps the first track's voices and velocities and
 * writes it as a type-0 MIDI file, then appends a rebuilt or copied CASM section and the OTS
 * section. Per-file state lives in instance fields that run() overwrites for every file, so files
 * must be converted one after another. A scale factor for fonts and sizes is kept in view and
 * saved to an ini file on exit.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SOFC extends JFrame implements ActionListener, ItemListener {
	private String copyright = "© 2004-2020 Anders Holm";
	private String email="info@converter-tools.example";
	private String www="http://www.converter-tools.example/yamaha/software/sofc";
	private String ver="1.20";
	private String app_name="Style Old Format Converter";

	/**
	 * Platform path separator, used when joining chooser directories to file names.
	 */
	protected static String sep=System.getProperty("file.separator");
	/**
	 * logDir0 is the older ini location; the constructor moves any ini found there into logDir.
	 */
	private static File logDir0=new File(System.getProperty("user.home")
			,"Application Data");
	private static File logDir=new File(System.getProperty("user.home")
			,"Application Data"+sep+"jososoft");
	/**
	 * view is the cumulative scale applied so far, view_ini the scale read from the ini file, and
	 * step the per-level zoom ratio that the constructor derives from the screen size.
	 */
	private double view=1, view_ini=1, step;
	/**
	 * While false, the next resizeUI call also scales menu item fonts and multiplies view; the
	 * first call sets it true, so the recursive calls for child containers skip that part.
	 */
	private boolean set_once=false;
	/**
	 * Screen size, used for the zoom step and for centring the window.
	 */
	private Dimension d=Toolkit.getDefaultToolkit().getScreenSize();

	private JMenuBar bar;
	private JMenu filerMenu, viewMenu, helpMenu;
	private JMenuItem openF, openD, exit, w0, w1, w2, w3, w4, w5
	, onlineHelp, help, tech_help, regis, about, checkNew;
	private JCheckBox megaC, otsC, styC, oldstyle, res, gm;
	private JButton convert, close;
	private JLabel lab;

	/**
	 * Folder paths chosen in folder mode; openD resets both to empty before the choosers run.
	 */
	protected static String convertDir, saveDir;
	/**
	 * Selects the source of the conversion: 0 means files picked in a chooser, 1 means every file
	 * in convertDir.
	 */
	private int mode;

	private File saveFile;
	private File[] files;
	/**
	 * Whole input file; the offsets below index into it.
	 */
	private byte[] content;
	/**
	 * m_end is the offset just past the first end-of-track event, c_start and clen are the start
	 * and total length of the CASM chunk, and o_start is where the OTS data begins (the file
	 * length if there is none).
	 */
	private int m_end, c_start, clen, o_start;
	private String singleF, filename, fileFirstName;

	/**
	 * Scratch values for the event loops in run(); they hold the event currently being examined.
	 */
	private Sequence midi, output;
	private int fileRes;
	private Track[] inTrack;
	private Track outTrack;
	private MidiEvent event;
	private MidiMessage message;
	private long runTicks;
	private int status;
	/**
	 * Per channel: [0] last program change, [1] set to 1 when a bank MSB (CC0) of 8 is seen, [2]
	 * last bank LSB (CC32) value.
	 */
	private int[][] patch=new int[16][3];
	/**
	 * Per channel values filled by setPatch: [0] replacement CC32 value, [1] replacement program
	 * number.
	 */
	private int[][] outPatch=new int[16][2];
	/**
	 * Per channel velocity scale used when note-ons are rewritten; 0 unless setPatch set it.
	 */
	private float[] vol=new float[16];

	/**
	 * CASM tables indexed [segment][channel]: start offsets, presence flags and byte images of
	 * each Ctab (35 bytes) and Cntt (10 bytes) entry.
	 */
	private int[][] ctabstart, cnttstart;
	private boolean[][] ctabon, cntton;
	private int[][][] ctab, cntt;
	/**
	 * Number of CSEG segments found by readcasm.
	 */
	private int csegNo;
	/**
	 * Segment names read from the bytes between a CSEG header and its first Ctab; an empty name
	 * marks an unused segment.
	 */
	private String[] partSet;

	/**
	 * Builds the window, restores the saved zoom from the ini file, and shows the frame at that
	 * zoom.
	 */
	SOFC() {
		super("Style Old Format Converter");

		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Saving before exit keeps the current zoom for the next start.
						save();
						System.exit(0);
					}
				}
				);

		// read ini file if any
		if (!logDir0.exists()) logDir0.mkdir();
		if (!logDir.exists()) logDir.mkdir();
		File logFile0=new File(logDir0,"StyleOldFormatConverter.ini");
		File logFile=new File(logDir,"StyleOldFormatConverter.ini");
		// Moves an ini file from the old folder to the new one, so only one copy is read.
		if (logFile0.exists()) {logFile0.renameTo(logFile); logFile0.delete();}
		if (logFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(logFile.getAbsolutePath()));
				int i=0;
				while (true) {
					String s = br.readLine();
					if (s == null) break;
					// Only the first line is used, as the starting zoom; any parse or read error
					// is swallowed and view_ini stays 1.
					if (i == 0) view_ini=Double.parseDouble(s);
					i++;
				}
				br.close(); br=null;
			} catch (Exception  e) {}
		}
		
		bar=new JMenuBar();
		this.setJMenuBar(bar);

		// menu > filer
		filerMenu=new JMenu("File");
		openF=new JMenuItem("Open File(s)");
		openF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK));
		openF.addActionListener(this);
		filerMenu.add(openF);
		openD=new JMenuItem("Open Folder");
		openD.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		openD.addActionListener(this);
		filerMenu.add(openD);
		filerMenu.addSeparator();
		exit=new JMenuItem("Exit");
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				ActionEvent.CTRL_MASK));
		exit.addActionListener(this);
		filerMenu.add(exit);
		bar.add(filerMenu);

		// menu > view
		viewMenu=new JMenu("View");
		w0=new JMenuItem("Normal");
		w0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0,
				ActionEvent.CTRL_MASK));
		w0.addActionListener(this);
		viewMenu.add(w0);

		w1=new JMenuItem("Large");
		w1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,
				ActionEvent.CTRL_MASK));
		w1.addActionListener(this);
		viewMenu.add(w1);

		w2=new JMenuItem("XL");
		w2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,
				ActionEvent.CTRL_MASK));
		w2.addActionListener(this);
		viewMenu.add(w2);

		w3=new JMenuItem("XXL");
		w3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,
				ActionEvent.CTRL_MASK));
		w3.addActionListener(this);
		viewMenu.add(w3);

		w4=new JMenuItem("XXXL");
		w4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4,
				ActionEvent.CTRL_MASK));
		w4.addActionListener(this);
		viewMenu.add(w4);

		w5=new JMenuItem("XXXXL");
		w5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5,
				ActionEvent.CTRL_MASK));
		w5.addActionListener(this);
		viewMenu.add(w5);
		bar.add(viewMenu);


		// menu > help
		helpMenu=new JMenu("Help");
		onlineHelp=new JMenuItem("Online Help");
		onlineHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				ActionEvent.CTRL_MASK));
		onlineHelp.addActionListener(this);
		helpMenu.add(onlineHelp);

		help=new JMenuItem("Help");
		help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
				ActionEvent.CTRL_MASK));
		help.addActionListener(this);
		helpMenu.add(help);

		tech_help=new JMenuItem("Technical Help");
		tech_help.addActionListener(this);
		helpMenu.add(tech_help);

		helpMenu.addSeparator();

		checkNew=new JMenuItem("Check for new Version");
		checkNew.addActionListener(this);
		helpMenu.add(checkNew);

		regis=new JMenuItem("Registration");
		regis.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				ActionEvent.CTRL_MASK));
		regis.addActionListener(this);
		helpMenu.add(regis);

		about=new JMenuItem("About");
		about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				ActionEvent.CTRL_MASK));
		about.addActionListener(this);
		helpMenu.add(about);
		bar.add(helpMenu);

		// Five rows: three rows of option pairs, the status label, and the button row.
		this.setLayout(new GridLayout(5,1));

		JPanel p1=new JPanel();
		p1.setLayout(new GridLayout(1,2));
		otsC=new JCheckBox("Delete OTS Section");
		p1.add(otsC);
		megaC=new JCheckBox("Convert Mega Voices");
		p1.add(megaC);
		this.add(p1);

		JPanel p2=new JPanel();
		p2.setLayout(new GridLayout(1,2));
		styC=new JCheckBox("Use .sty extension");
		p2.add(styC);
		oldstyle=new JCheckBox("Use old CASM Format");
		p2.add(oldstyle);
		this.add(p2);

		JPanel p3=new JPanel();
		p3.setLayout(new GridLayout(1,2));
		res=new JCheckBox("Max. resolution 480");
		p3.add(res);
		gm=new JCheckBox("Use GM voices");
		gm.addItemListener(this);
		p3.add(gm);
		this.add(p3);

		JPanel panel=new JPanel();
		panel.setLayout(new GridLayout(1,1));
		lab=new JLabel("Ready...");
		panel.add(lab);
		this.add(panel);

		JPanel pClose=new JPanel();
		pClose.setLayout(new GridLayout(1,2));
		convert=new JButton("Convert");
		convert.addActionListener(this);
		// Stays disabled until files or both folders have been chosen.
		convert.setEnabled(false);
		pClose.add(convert);
		close=new JButton("Exit");
		close.addActionListener(this);
		pClose.add(close);
		this.add(pClose);

		this.setResizable(false);
		this.pack();

		// icon
		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));

		// auto view
		double wfactor=Math.pow((double)d.width/this.getWidth(),0.2);
		double hfactor=Math.pow((double)d.height/this.getHeight(),0.2);
		if (wfactor>hfactor) step=hfactor;
		else step=wfactor;
		if (step>1.148) step=1.148;
		// Applies the saved zoom; pack() must run first so that getWidth and getHeight above hold
		// real sizes.
		resizeUI(view_ini,this);

		this.setVisible(true);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String [] args) {
		// The constructor shows the window itself, so the reference is not needed afterwards.
		new SOFC();
	}

	/**
	 * Scales fonts and sizes of cont and all nested components by fact, rounding each to the
	 * nearest integer. Example: a 12-point font at fact 1.148 gives (int)(13.776+0.5) = 14.
	 * Repeated rounding means scaling up and back down may not restore the exact sizes.
	 */
	public void resizeUI(double fact, Container cont) {
		if (!set_once) {
			// view tracks the product of all factors applied, so the menu handlers can divide by
			// it to reach an absolute zoom.
			view=view*fact;

			// menubarens items
			for (int i=0;i<bar.getMenuCount();i++){
				JMenu m=bar.getMenu(i);
				for (int j=0;j<m.getMenuComponentCount();j++){
					JMenuItem item=m.getItem(j);
					try {
						Font font=item.getFont();
						int fontSize=font.getSize();
						int style=font.getStyle();
						// A null family name with the old style and size gives the default font
						// family.
						font=new Font(null,style,(int)(fact*fontSize+0.5));
						item.setFont(font);
					} catch(Exception e) {}
				}
			}
			set_once=true;
		}
		// Resizes the container itself, then each child; containers recurse, and other components
		// are resized directly.
		Component[] co=cont.getComponents();
		Dimension size=cont.getSize();
		size.height=(int)(fact*size.height+0.5);
		size.width=(int)(fact*size.width+0.5);
		cont.setSize(size);
		for (int i=0;i<co.length;i++) {
			// font
			try {
				Font font=co[i].getFont();
				int fontSize=font.getSize();
				int style=font.getStyle();
				font=new Font(null,style,(int)(fact*fontSize+0.5));
				co[i].setFont(font);
			} catch(Exception e) {}
			if (co[i] instanceof Container) {
				resizeUI(fact,(Container)co[i]);
			} else {
				// size
				size=co[i].getSize();
				size.height=(int)(fact*size.height+0.5);
				size.width=(int)(fact*size.width+0.5);
				co[i].setSize(size);
			}
		}
		// Recentres the window on the screen after every call, including each recursive one.
		this.setLocation(d.width/2-this.getWidth()/2
				,d.height/2-this.getHeight()/2); // centering
	}

	/**
	 * Writes only the cumulative zoom; the constructor reads it back as view_ini. Write errors are
	 * ignored.
	 */
	private void save() {
		// write inifile
		try {
			File logFile=new File(logDir,"StyleOldFormatConverter.ini");
			BufferedWriter bw = new BufferedWriter
					(new FileWriter(logFile.getAbsolutePath(),false));
			bw.write(""+view);
			bw.close(); bw=null;
		} catch (IOException e) {}
	}

	/**
	 * Checking gm forces megaC on and locks it, so the gm-with-megaC branch in run() is the one
	 * taken; unchecking gm unlocks megaC but leaves it checked.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == gm) {
			if (gm.isSelected()) {
				megaC.setSelected(true);
				megaC.setEnabled(false);
			} else {
				megaC.setEnabled(true);
			}
		}
	}

	/**
	 * Dispatches all menu items and buttons by comparing the event source with each stored
	 * component.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == exit || e.getSource() == close) {
			save();
			System.exit(0);
		} else if (e.getSource() == w0) {set_once=false; resizeUI(1/view,this);}
		else if (e.getSource() == w1) {
			// Zoom levels are powers of step. Dividing by view turns the level into a relative
			// factor: at view 1.148, choosing XL gives step²/view = 1.148, and view becomes step²
			// ≈ 1.318.
			set_once=false; resizeUI(1*step/view,this);
		} else if (e.getSource() == w2) {
			set_once=false; resizeUI(1*step*step/view,this);
		} else if (e.getSource() == w3) {
			set_once=false; resizeUI(1*step*step*step/view,this);
		} else if (e.getSource() == w4) {
			set_once=false; resizeUI(1*step*step*step*step/view,this);
		} else if (e.getSource() == w5) {
			set_once=false; resizeUI(1*step*step*step*step*step/view,this);
		} else if (e.getSource() == onlineHelp) {new Browse(www+"/help.htm");}
		else if (e.getSource() == tech_help) {
			new Browse("http://www.converter-tools.example/yamaha/articles/software_5.htm");
		} else if (e.getSource() == checkNew) {
			new Browse(www+"/index.htm#"+ver);
		} else if (e.getSource() == help){
			if (!Help.aktiv) new Help("readme.txt",www+"/help.htm");
		} else if (e.getSource() == regis) {
			if (!Regis.aktiv) new Regis();
		} else if (e.getSource() == about) {
			new About(copyright, email, www, ver, app_name);
		} else if (e.getSource() == openF) {
			// Convert is disabled while the chooser is open and is enabled again only after a
			// selection; cancelling returns early and keeps it disabled.
			mode=0; convert.setEnabled(false);
			try {
				JFileChooser c=new JFileChooser("");
				c.setFileFilter(new FileNameExtensionFilter
						("Style Files", XG.validExtensions));
				c.setMultiSelectionEnabled(true);
				c.setDialogTitle("Select Style File(s)");
				int rVal=c.showOpenDialog(new JFrame());
				if (rVal==JFileChooser.APPROVE_OPTION) {
					files=c.getSelectedFiles();
				} else {
					return;
				}
			} catch (Exception  ee) {}
			// Re-enabled even if the chooser threw, so files may still hold an earlier selection.
			convert.setEnabled(true);
		} else if (e.getSource() == openD) {
			mode=1; convert.setEnabled(false);
			convertDir=""; saveDir="";
			JFileChooser c=new JFileChooser("");
			c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			c.setDialogTitle("Select SOURCE Folder");
			int rVal=c.showOpenDialog(new JFrame());
			if (rVal==JFileChooser.APPROVE_OPTION) {
				// Skips adding a separator when the current directory already ends with one, as a
				// root directory does, which avoids a doubled separator.
				if (c.getCurrentDirectory().toString().endsWith(sep)) {
					convertDir=c.getCurrentDirectory()+
							c.getSelectedFile().getName();
				} else {
					convertDir=c.getCurrentDirectory()+sep+
							c.getSelectedFile().getName();
				}
				c=new JFileChooser("");
				c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				c.setDialogTitle("Select SAVE Folder");
				rVal=c.showOpenDialog(new JFrame());
				if (rVal==JFileChooser.APPROVE_OPTION) {
					if (c.getCurrentDirectory().toString().endsWith(sep)) {
						saveDir=c.getCurrentDirectory()+
								c.getSelectedFile().getName();
					} else {
						saveDir=c.getCurrentDirectory()+sep+
								c.getSelectedFile().getName();
					}
					// Convert is enabled only when both folder choosers were approved.
					if (convertDir.length()>0 && saveDir.length()>0)
						convert.setEnabled(true);
				}
			}
		} else if (e.getSource() == convert) {
			// The option boxes are locked during the batch so every file in it uses the same
			// settings.
			lab.setText("Please wait ");
			convert.setEnabled(false);
			megaC.setEnabled(false); otsC.setEnabled(false);
			styC.setEnabled(false); oldstyle.setEnabled(false);
			res.setEnabled(false);
			if (mode==0) {
				for (int i=0;i<files.length;i++) {
					run(files[i].getAbsolutePath());
				}
			} else if (mode==1) {
				File folder=new File(convertDir);
				File[] listOfFiles = folder.listFiles();
				// Only plain files directly inside convertDir are converted; subfolders are
				// skipped, and run() rejects files without a MIDI header.
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile()) {
						run(listOfFiles[i].getAbsolutePath());
					}
				}
			}
			convert.setEnabled(true);
			// The megaC box is unlocked only while gm is unchecked, which keeps the lock set by
			// itemStateChanged.
			if (!gm.isSelected()) megaC.setEnabled(true); otsC.setEnabled(true);
			styC.setEnabled(true); oldstyle.setEnabled(true);
			res.setEnabled(true);
			lab.setText("Done.");
		}
	}

	/**
	 * Converts one file: loads it into content, locates the end of the MIDI data, the CASM, Cntt
	 * and OTS parts and two marker events, then rewrites the first track according to the options.
	 * It writes the result through a save dialog (mode 0) or into saveDir (mode 1) and appends the
	 * CASM and OTS parts. Every check that fails returns silently, so the file is skipped with no
	 * message.
	 */
	private void run(String fileS) {
		// Adds one dot per file as progress and starts over after 60 characters.
		lab.setText(lab.getText()+".");
		if (lab.getText().length()>60) lab.setText("Please wait ");
		File styleFile=new File(fileS);

		content=new byte[(int)styleFile.length()];
		filename=styleFile.getName();
		int dot=filename.indexOf(".");
		// Base name before the first dot: "pop.v2.sty" gives "pop".
		fileFirstName=dot==-1 ? filename : filename.substring(0,dot);
		try (FileInputStream fis=new FileInputStream(styleFile)) {
			int i=0;
			while (true) {
				int cont = fis.read();
				if (cont == -1) {
					break;
				} else {
					content[i]=(byte)cont;
					boolean bad=false;
					// Stops at the first byte that does not match the standard MIDI header "MThd",
					// so other files are not read in full.
					if (i==0 && content[i]!=77) bad=true;
					if (i==1 && content[i]!=84) bad=true;
					if (i==2 && content[i]!=104) bad=true;
					if (i==3 && content[i]!=100) bad=true;
					if (bad) return;
				}
				i++;
			}
		} catch (IOException e) {return;}
		// Files under 100 bytes are skipped.
		if (content.length<100) return;

		m_end=0;
		boolean eot=false;
		// midi
		if (!(content[0]==77 && content[1]==84 && content[2]==104 && content[3]==100)) {
			return;
		}
		// Finds the first MIDI end-of-track meta event (FF 2F 00); m_end points just past it. An
		// end-of-track within the last 30 bytes is not found, and the file is skipped.
		for (int pos=0;pos<content.length-30;pos++) {
			if (content[pos]==-1 && content[pos+1]==47 && content[pos+2]==0) {
				m_end=pos+3;
				eot=true;
				break;
			}
		}
		if (!eot) return;
		c_start=0; clen=0;
		// Finds the first CASM tag after the MIDI data. Its length is built from the low two bytes
		// of the 4-byte big-endian length field, plus 8 for tag and length: bytes 0x01 0x2C give
		// 300 + 8 = 308.
		for (int i=m_end; i<content.length-3; i++) {
			if (content[i]==67 && content[i+1]==65 &&
					content[i+2]==83 && content[i+3]==77) {
				c_start=i;
				int lb=0, hb=0;
				// Java bytes are signed, so negative values get 256 added: byte -56 becomes 200.
				if (content[c_start+6]>=0) {
					hb=content[c_start+6];
				} else {
					hb=content[c_start+6]+256;
				}
				if (content[c_start+7]>=0) {
					lb=content[c_start+7];
				} else {
					lb=content[c_start+7]+256;
				}
				clen=(hb*256+lb)+8;
				break;
			}
		}
		// look for a Cntt chunk after the MIDI data
		boolean cnttFound=false;
		// cnttFound only decides whether the CASM section is parsed and rebuilt; clen above
		// decides whether one is copied.
		for (int pos=m_end;pos<content.length-3;pos++) {
			if (content[pos]==67 && content[pos+1]==110 &&
					content[pos+2]==116 && content[pos+3]==116) {
				cnttFound=true;
				break;
			}
		}
		o_start=0;
		boolean ots=false;
		// The OTS section runs from o_start to the end of the file; without one, o_start equals
		// the file length, so the appended OTS part is empty.
		for (int pos=m_end;pos<content.length-30;pos++) {
			// OTS format
			if (content[pos]==79 && content[pos+1]==84 && content[pos+2]==83) {
				o_start=pos; ots=true;
				break;
			}
		}
		if (!ots) {
			o_start=content.length;
		}
		boolean sff1=false;
		int sff1_pos=0;
		// Scans the MIDI data for a marker meta event (FF 06, length 4) with the text the code
		// names sff1. The loop does not break, so the last match's offset is kept.
		for (int i=0;i<m_end-10;i++) {
			if (content[i]==(byte)0xff &&
					content[i+1]==0x6 &&
					content[i+2]==0x4 &&
					content[i+3]==83 &&
					content[i+4]==70 &&
					content[i+5]==70 &&
					content[i+6]==49) {
				sff1_pos=i; sff1=true;
			}
		}
		boolean sint=false;
		int sint_pos=0;
		for (int i=0;i<m_end-10;i++) {
			if (content[i]==(byte)0xff &&
					content[i+1]==0x6 &&
					content[i+2]==0x4 &&
					content[i+3]==83 &&
					content[i+4]==73 &&
					content[i+5]==110 &&
					content[i+6]==116) {
				sint_pos=i; sint=true;
			}
		}
		// A file is converted only if both markers exist and the sint marker does not come before
		// the sff1 marker.
		if (!sff1 || !sint || sint_pos < sff1_pos) return;


		// The CASM tables are filled only when the old-format option is set and a Cntt tag exists;
		// the rebuild below depends on the same condition.
		if (oldstyle.isSelected() && cnttFound) {
			initializeCasm();
			readcasm();
		}
		// Clears per-channel state, since these fields still hold values from the previous file.
		for (int i=0;i<16;i++) {
			for (int i2=0;i2<3;i2++) patch[i][i2]=0;
			for (int i2=0;i2<2;i2++) outPatch[i][i2]=0;
			vol[i]=0;
		}
		try {
			midi=MidiSystem.getSequence(styleFile);
			inTrack=midi.getTracks();
			fileRes=midi.getResolution();

			// First pass over track 0: records each channel's last program, whether a CC0 value of
			// 8 was seen, and the last CC32 value.
			for (int j=0;j<inTrack[0].size();j++) {
				event=inTrack[0].get(j);
				runTicks=event.getTick();
				message=event.getMessage();
				status=message.getStatus();
				if (status>=192 && status<208) {
					patch[status%16][0]=((ShortMessage)message).getData1();
				} else if (status>=176 && status<192) {
					if (((ShortMessage)message).getData1()==0 && ((ShortMessage)message).getData2()==8) {
						patch[status%16][1]=1;
					} else if (((ShortMessage)message).getData1()==32) {
						patch[status%16][2]=((ShortMessage)message).getData2();
					}
				}
			}
			for (int i=0;i<16;i++) {
				// A CC32 value of 32 or more cancels the channel's flag, so only low CC32 values
				// go through setPatch.
				if (patch[i][1]==1 && patch[i][2]>=32) patch[i][1]=0;
			}
		} catch (Exception e) {return;}

		for (int i=0;i<16;i++) {
			if (patch[i][1]==1) {
				// The channel's CC32 value is passed as setPatch's msb argument.
				setPatch(i, patch[i][2], patch[i][0]);
			}
		}

		try {
			float ress=1;
			// Ticks are rescaled only when the resolution is above 480 and the option is checked:
			// at 960 ppq, ress = 0.5 and tick 1920 becomes 960.
			if (fileRes>480 && res.isSelected()) {
				output=new Sequence(0.0f,480);
				ress=(float)480/fileRes;
			} else { 
				output=new Sequence(0.0f,fileRes);
			}
			outTrack=output.createTrack();

			for (int j=0;j<inTrack[0].size();j++) {
				event=inTrack[0].get(j);
				runTicks=event.getTick();
				message=event.getMessage();
				status=message.getStatus();
				// Second pass over track 0 builds the output track. Each event is copied,
				// rewritten or dropped according to the megaC and gm options and the channel flag.
				// Only flagged channels have their notes changed. With megaC unchecked and gm
				// checked, no event is written.
				if (megaC.isSelected() && gm.isSelected()) {
					// MEGA Rhythm Channel convert
					boolean megadrum=false;
					// On flagged channels, any note-on or note-off with note number 72 or higher
					// is dropped.
					if (patch[status%16][1]==1 && status>=128 && status<160 && ((ShortMessage)message).getData1()>=72) {
					} else if (patch[status%16][1]==1 && status>=144 && status<160 && ((ShortMessage)message).getData2()!=0) {
						// Velocity becomes 30 + vol × velocity, capped at 127: with vol 0.7,
						// velocity 100 gives 100; vol 0 gives a flat 30.
						int vel=(int)(30F+(vol[status%16]*((ShortMessage)message).getData2()));
						if (vel>127) vel=127;
						ShortMessage sm=new ShortMessage();
						sm.setMessage(144+status%16,((ShortMessage)message).getData1(),vel);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else if (status>=176 && status<192 && ((ShortMessage)message).getData1()==0) {
						// In this mode every CC0 event is dropped except values 126 and 127; each
						// kept one is followed by a CC32 of 0 at the same tick.
						if (((ShortMessage)message).getData2()==126 || ((ShortMessage)message).getData2()==127) {
							outTrack.add(new MidiEvent(event.getMessage(),(int)(ress*runTicks)));
							ShortMessage sm=new ShortMessage();
							sm.setMessage(status,32,0);
							outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
						}
					} else if (status>=176 && status<192 && ((ShortMessage)message).getData1()==32) {
						// bank select LSB is dropped
					} else if (patch[status%16][1]==1 && status>=192 && status<208) {
						// Program changes on flagged channels take their number from outPatch.
						int val=outPatch[status%16][1];
						if (megadrum) {val=0; megadrum=false;}
						ShortMessage sm=new ShortMessage();
						sm.setMessage(192+status%16,val,0);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else {
						outTrack.add(new MidiEvent(event.getMessage(),(int)(ress*runTicks)));
					}
				} else if (megaC.isSelected() && !gm.isSelected()) {
					// MEGA Rhythm Channel convert
					if (patch[status%16][1]==1 && status>=128 && status<160 && ((ShortMessage)message).getData1()>=72) {
					} else if (patch[status%16][1]==1 && status>=144 && status<160 && ((ShortMessage)message).getData2()!=0) {
						int vel=(int)(30F+(vol[status%16]*((ShortMessage)message).getData2()));
						if (vel>127) vel=127;
						ShortMessage sm=new ShortMessage();
						sm.setMessage(144+status%16,((ShortMessage)message).getData1(),vel);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else if (patch[status%16][1]==1 && status>=176 && status<192 &&
							((ShortMessage)message).getData1()==0) {
						// For flagged channels the bank is rewritten: CC0 becomes 0, CC32 takes
						// outPatch[0], and the program change takes outPatch[1].
						ShortMessage sm=new ShortMessage();
						sm.setMessage(176+status%16,0,0);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else if (patch[status%16][1]==1 && status>=176 && status<192 &&
							((ShortMessage)message).getData1()==32) {
						ShortMessage sm=new ShortMessage();
						sm.setMessage(176+status%16,32,outPatch[status%16][0]);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else if (patch[status%16][1]==1 && status>=192 && status<208) {
						ShortMessage sm=new ShortMessage();
						sm.setMessage(192+status%16,outPatch[status%16][1],0);
						outTrack.add(new MidiEvent(sm,(int)(ress*runTicks)));
					} else {
						outTrack.add(new MidiEvent(event.getMessage(),(int)(ress*runTicks)));
					}
				} else if (!megaC.isSelected() && !gm.isSelected()) {
					outTrack.add(new MidiEvent(event.getMessage(),(int)(ress*runTicks)));
				}
			}

		} catch (InvalidMidiDataException e) {return;}


		// oldstylecasmfound set to 1 means a CASM section is appended; by default that is the case
		// whenever a CASM tag was found.
		int oldstylecasmfound=0, olen=0, len=0;
		int[] olen2=null;
		if (clen>0) oldstylecasmfound=1;

		// CASM format
		if (oldstyle.isSelected() && cnttFound) {
			int[] ports=new int[16];
			oldstylecasmfound=0; olen2=new int[16];
			olen=0; int chans=0;
			// ports counts how many channel tables each segment has.
			for (int i=0;i<16;i++) {
				// count channelheaders
				for (int i2=0;i2<16;i2++) {
					if (ctabon[i][i2]) {ports[i]++;}
				}
			}
			for (int i=0;i<16;i++) {
				// check changed partsets
				if (ports[i]>0 && partSet[i].length()>0) oldstylecasmfound=1;
				if (oldstyle.isSelected()) {
					// A CSEG body holds the 8-byte Sdec header, the name and 35 bytes per table: 3
					// tables and a 6-character name give 3*35+6+8 = 119.
					olen2[i]=(ports[i]*35)+partSet[i].length()+8;
				} else {
					olen2[i]=(ports[i]*45)+partSet[i].length()+8;
				}
				if (partSet[i].length()==0) olen2[i]=0;
				else chans++;
				olen+=olen2[i];
			}
			// Total CASM body adds the 8-byte CSEG header of each named segment.
			len=olen+(chans*8);
		}

		JFileChooser c;
		boolean file_ok=false;
		// In file mode a save dialog opens for every file; cancelling skips that file. A name
		// without a dot gets ".sty".
		if (mode==0) {
			File f=new File("_"+filename);
			c=new JFileChooser("");
			c.setSelectedFile(f);
			c.setDialogTitle("Save Converted Style");
			int rVal=c.showSaveDialog(new Frame());
			if (rVal==JFileChooser.APPROVE_OPTION) {
			} else {
				return;
			}
			if (c.getSelectedFile().getName().indexOf(".")==-1) {
				c.setSelectedFile(new File(c.getSelectedFile().getName()+".sty"));
			}
			// Joins the chooser's current directory with the chosen name only, so a path typed
			// into the name field is reduced to its last part.
			saveFile=new File(c.getCurrentDirectory()+sep+c.getSelectedFile().getName());
			file_ok=true;
		} else if (mode==1) {
			String name="";

			// In folder mode the output name is "_" plus either the base name with ".sty" or the
			// full original name.
			if (styC.isSelected()) name="_"+fileFirstName+".sty";
			else name="_"+filename;
			if (name.indexOf(".")==-1) name=name+".sty";
			saveFile=new File(saveDir,name);
			file_ok=true;
		}
		if (file_ok) {
			try {
				// Writes the converted track as a type-0 MIDI file first; the sections below are
				// then appended to it by streams opened in append mode.
				MidiSystem.write(output,0,saveFile);

				if (oldstylecasmfound==1) try (FileOutputStream fos=new FileOutputStream(saveFile,true)) {
					if (oldstyle.isSelected() && cnttFound) {
						fos.write("CASM".getBytes());
						// Length fields are written as four big-endian bytes with the top two
						// fixed at zero: a length of 300 gives 0, 0, 1, 44.
						fos.write(0); fos.write(0); fos.write(len/256); fos.write(len%256);
						for (int i=0;i<16;i++) {
							if (partSet[i].length()>0) {
								fos.write("CSEG".getBytes());
								fos.write(0); fos.write(0); fos.write(olen2[i]/256); fos.write(olen2[i]%256);
								fos.write("Sdec".getBytes());
								fos.write(0); fos.write(0); fos.write(partSet[i].length()/256); fos.write(partSet[i].length()%256);
								fos.write(partSet[i].getBytes());
								// Only tables whose flag is set are written, in channel order,
								// each as its stored 35-byte image.
								for (int i2=0;i2<16;i2++) {
									if(ctabon[i][i2]) {
										for (int i3=0;i3<35;i3++) fos.write(ctab[i][i2][i3]);
									}
								}
							}
						}
					} else {
						// Without a rebuild, the bytes between the end of the MIDI data and the
						// OTS section are copied unchanged.
						fos.write(content,m_end,o_start-m_end);
					}
				}
				if (!otsC.isSelected()) try (FileOutputStream fos=new FileOutputStream(saveFile,true)) {    // OTSformat
					// The OTS part is kept by copying the bytes from o_start to the end of the
					// input file.
					fos.write(content,o_start,content.length-o_start);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,"Could not write "+saveFile+"\n"+e.getMessage());
			}
		}
	}

	/**
	 * Fills the per-segment, per-channel tables with default Ctab and Cntt images and clears the
	 * segment names. readcasm then overwrites the entries that the file contains, so this must run
	 * first.
	 */
	private void initializeCasm() {
		//CASM section
		ctabstart=new int[16][16];
		ctabon=new boolean[16][16];
		cnttstart=new int[16][16];
		cntton=new boolean[16][16];
		// Each Ctab image is 35 bytes, an 8-byte header plus the 27-byte body whose length is
		// stored in bytes 4 to 7.
		ctab=new int[16][16][35];
		// Each Cntt image is 10 bytes, an 8-byte header plus a 2-byte body.
		cntt=new int[16][16][10];
		csegNo=0;
		partSet=new String[16];
		for (int i=0;i<16;i++) {
			partSet[i]="";
			for (int i2=0;i2<16;i2++) {
				ctabon[i][i2]=false;
				ctab[i][i2][0]=67;	//C
				ctab[i][i2][1]=116;	//t
				ctab[i][i2][2]=97;	//a
				ctab[i][i2][3]=98;	//b
				ctab[i][i2][4]=0;	//00 00 00 1b(0~26)
				ctab[i][i2][5]=0;
				ctab[i][i2][6]=0;
				ctab[i][i2][7]=27;
				ctab[i][i2][8]=i2;			//tableNo.(0~15)
				ctab[i][i2][9]=99;	//c
				ctab[i][i2][10]=104;	//h
				ctab[i][i2][11]=i2;			//CH: 0~15
				ctab[i][i2][12]=32;	//Sp
				ctab[i][i2][13]=32;	//Sp
				ctab[i][i2][14]=32;	//Sp
				ctab[i][i2][15]=32;	//Sp
				ctab[i][i2][16]=32;	//Sp
				ctab[i][i2][17]=8;			//MAP: 8 lines
				ctab[i][i2][18]=0;			//00 00
				ctab[i][i2][19]=15;			//0f
				ctab[i][i2][20]=255;		//N1: no entry,FF, FF
				ctab[i][i2][21]=3;			//03
				ctab[i][i2][22]=255;		//N2: no entry,FF,FF
				ctab[i][i2][23]=255;		//FF
				ctab[i][i2][24]=255;		//N3: no entry,FF,FF
				ctab[i][i2][25]=255;		//FF
				ctab[i][i2][26]=0;			//00 00
				ctab[i][i2][27]=2;			//grade(1-2)
				ctab[i][i2][28]=1;			//#table(1-8):Maj 1,Min 1,Maj 7,min 6,7,Sus4, Dim, Oth
				ctab[i][i2][29]=0;			//transp (0-12)
				ctab[i][i2][30]=6;			//velocity (6)
				ctab[i][i2][31]=30;			//width (1E)
				ctab[i][i2][32]=127;		//follow GM
				ctab[i][i2][33]=0; ctab[i][i2][34]=0; //footer
				//CNTT section
				cntt[i][i2][0]=67;	//C
				cntt[i][i2][1]=110;	//n
				cntt[i][i2][2]=116;	//t
				cntt[i][i2][3]=116;	//t
				cntt[i][i2][4]=0;	//00 00
				cntt[i][i2][5]=0;
				cntt[i][i2][6]=0;	//00 02
				cntt[i][i2][7]=2;
				cntt[i][i2][8]=i2;			//CH: 0~15
				cntt[i][i2][9]=0;			//00
			}
		}
	}

	/**
	 * Parses the CASM chunk found by run() at c_start. It records the CSEG boundaries, each
	 * segment's name and its Ctab and Cntt entries, indexed by segment and by the channel byte
	 * stored in each entry.
	 */
	private void readcasm() {
		int i, i2, i3, cadr, num=0;
		int xx, yy;
		int lb=0, hb=0;
		int[] tadr;
		if (content[c_start+6]>=0) {
			hb=content[c_start+6];
		} else {
			hb=content[c_start+6]+256;
		}
		if (content[c_start+7]>=0) {
			lb=content[c_start+7];
		} else {
			lb=content[c_start+7]+256;
		}
		// Same length rule as in run(): the low two bytes of the length field plus 8.
		int casmlen=(hb*256+lb)+8;
		byte[] casm=new byte[casmlen];

		for (i=0;i<casmlen;i++) {
			casm[i]=content[i+c_start];
		}

		// Offsets of the CSEG chunks inside casm; once the last chunk is found, a 0 is stored
		// after it as an end marker.
		int[] cseg=new int[17];
		// The first CSEG starts right after the 8-byte CASM header.
		cseg[0]=8;			//header is 'CASM' C4S4
		for (i=1;i<17;i++) {
			int mb=0; lb=0; hb=0;
			if (casm[cseg[i-1]+6]>=0) {
				mb=casm[cseg[i-1]+6];
			} else {
				mb=casm[cseg[i-1]+6]+256;
			}
			if (casm[cseg[i-1]+7]>=0) {
				lb=casm[cseg[i-1]+7];
			} else {
				lb=casm[cseg[i-1]+7]+256;
			}
			// Each next segment starts at the previous one plus its length plus 8. With casmlen
			// 208 and segments of lengths 100 and 84: 8+108 = 116, then 116+92 = 208, which
			// reaches casmlen, so csegNo becomes 2.
			cseg[i]=cseg[i-1]+((mb*256)+lb+8);
			if (cseg[i]>=casmlen) {
				csegNo=i;
				cseg[i]=0;
				break;
			}
		}

		// tadr holds the offset of the first Ctab in each segment; it marks where the segment name
		// ends.
		tadr=new int[16];
		for (i=0;i<csegNo;i++) {
			if (cseg[i+1]==0) {xx=casmlen;} else {xx=cseg[i+1];}
			for (int c=cseg[i];c<xx-3;c++) {
				if (casm[c]==67 &&
						casm[c+1]==116 &&
						casm[c+2]==97 &&
						casm[c+3]==98) {
					tadr[i]=c;
					break;
				}
			}
		}
		for (i=0;i<csegNo;i++) {  //read segnames
			String partname="";
			// The name starts 16 bytes into the segment, after the CSEG and Sdec headers, and runs
			// up to the first Ctab.
			for (i2=cseg[i]+16;i2<tadr[i];i2++) {
				partname+=(char)casm[i2];
			}
			partSet[i]=partname;
		}

		for (i=0;i<16;i++) {  //nullstil ctabstart + ctabon
			for (i2=0;i2<16;i2++) {
				ctabstart[i][i2]=0;
				ctabon[i][i2]=false;
			}
		}
		for (i=0;i<csegNo;i++) {  //find start Channel Tables
			if (cseg[i+1]==0) {yy=casmlen;} else {yy=cseg[i+1];}
			num=0;
			for (int x=cseg[i];x<yy;x++) {
				if (casm[x]==67 && casm[x+1]==116 && casm[x+2]==97 && casm[x+3]==98) {
					// The channel byte at offset 8 picks the slot, so a second entry for the same
					// channel overwrites the first.
					xx=casm[x+8];
					ctabstart[i][xx]=x;		//start address ctab
					ctabon[i][xx]=true;
					// Copies bytes 8 to 33 from the file and makes them unsigned; the 8-byte
					// header and the final footer byte keep their template values.
					for (cadr=8;cadr<34;cadr++) {
						if (casm[x+cadr] < 0) {
							ctab[i][xx][cadr]=casm[x+cadr]+256;
						} else {
							ctab[i][xx][cadr]=casm[x+cadr];
						}
					}
					num++;
					// At most 16 tables are read per segment.
					if (num==16) {
						break;
					}
				}
			}
		}
		for (i=0;i<16;i++) {  //nullstil cnttstart+cntton
			for (i2=0;i2<16;i2++) {
				cnttstart[i][i2]=0;
				cntton[i][i2]=false;
			}
		}
		for (i=0;i<csegNo;i++) {  //find start Cntt sections
			if (cseg[i+1]==0) {yy=casmlen;} else {yy=cseg[i+1];}
			num=0;
			for (int x=cseg[i];x<yy;x++) {
				if (casm[x]==67 && casm[x+1]==110 && casm[x+2]==116 && casm[x+3]==116) {
					xx=casm[x+8];
					cnttstart[i][xx]=x;		//start address cntt
					cntton[i][xx]=true;
					// Only the channel byte and the byte after it come from the file.
					for (cadr=8;cadr<10;cadr++) {
						if (casm[x+cadr] < 0) {
							cntt[i][xx][cadr]=casm[x+cadr]+256;
						} else {
							cntt[i][xx][cadr]=casm[x+cadr];
						}
					}
					num++;
					if (num==16) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Lookup table from a (msb, pgm) pair to a replacement CC32 value, a program number and a
	 * velocity scale for one channel. The first matching pair wins; an unlisted pair leaves the
	 * channel at the zeros set by run(). Example: msb 0, pgm 2 gives 16 and 25 with scale 0.85, so
	 * velocity 100 becomes 30 + 85 = 115.
	 */
	private void setPatch(int part, int msb, int pgm) {
		// Patch List
		if (msb==0 && pgm==0) {outPatch[part][0]=116; outPatch[part][1]=24; vol[part]=0.7f;}
		else if (msb==0 && pgm==1) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=0.7f;}
		else if (msb==0 && pgm==2) {outPatch[part][0]=16; outPatch[part][1]=25; vol[part]=0.85f;}
		else if (msb==1 && pgm==2) {outPatch[part][0]=113; outPatch[part][1]=25; vol[part]=0.55f;}
		else if (msb==0 && pgm==3) {outPatch[part][0]=112; outPatch[part][1]=27; vol[part]=0.5f;}
		else if (msb==1 && pgm==3) {outPatch[part][0]=118; outPatch[part][1]=27; vol[part]=0.7f;}
		else if (msb==2 && pgm==3) {outPatch[part][0]=121; outPatch[part][1]=27; vol[part]=0.7f;}
		else if (msb==0 && pgm==4) {outPatch[part][0]=112; outPatch[part][1]=29; vol[part]=0.6f;}
		else if (msb==0 && pgm==5) {outPatch[part][0]=112; outPatch[part][1]=30; vol[part]=0.55f;}
		else if (msb==0 && pgm==16) {outPatch[part][0]=112; outPatch[part][1]=32; vol[part]=0.75f;}
		else if (msb==0 && pgm==17) {outPatch[part][0]=112; outPatch[part][1]=33; vol[part]=0.75f;}
		else if (msb==0 && pgm==18) {outPatch[part][0]=112; outPatch[part][1]=34; vol[part]=0.75f;}
		else if (msb==0 && pgm==19) {outPatch[part][0]=112; outPatch[part][1]=35; vol[part]=0.75f;}
		else if (msb==0 && pgm==48) {outPatch[part][0]=122; outPatch[part][1]=48; vol[part]=0.7f;}
		else if (msb==0 && pgm==49) {outPatch[part][0]=117; outPatch[part][1]=49; vol[part]=0.7f;}
		else if (msb==0 && pgm==56) {outPatch[part][0]=124; outPatch[part][1]=61; vol[part]=0.7f;}
		else if (msb==0 && pgm==64) {outPatch[part][0]=115; outPatch[part][1]=56; vol[part]=0.7f;}
		else if (msb==0 && pgm==82) {outPatch[part][0]=117; outPatch[part][1]=66; vol[part]=0.7f;}
		else if (msb==3 && pgm==3) {outPatch[part][0]=114; outPatch[part][1]=28; vol[part]=1f;}
		else if (msb==4 && pgm==3) {outPatch[part][0]=112; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==5 && pgm==3) {outPatch[part][0]=108; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==6 && pgm==3) {outPatch[part][0]=126; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==7 && pgm==3) {outPatch[part][0]=123; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==8 && pgm==3) {outPatch[part][0]=115; outPatch[part][1]=29; vol[part]=1f;}
		else if (msb==0 && pgm==6) {outPatch[part][0]=115; outPatch[part][1]=26; vol[part]=1f;}
		else if (msb==1 && pgm==17) {outPatch[part][0]=0; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==2 && pgm==17) {outPatch[part][0]=0; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==1 && pgm==18) {outPatch[part][0]=0; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==1 && pgm==48) {outPatch[part][0]=0; outPatch[part][1]=48; vol[part]=1f;}
		else if (msb==1 && pgm==49) {outPatch[part][0]=0; outPatch[part][1]=49; vol[part]=1f;}
		else if (msb==0 && pgm==51) {outPatch[part][0]=0; outPatch[part][1]=51; vol[part]=1f;}
		else if (msb==0 && pgm==54) {outPatch[part][0]=0; outPatch[part][1]=54; vol[part]=1f;}
		else if (msb==0 && pgm==100) {outPatch[part][0]=0; outPatch[part][1]=52; vol[part]=1f;}
		else if (msb==0 && pgm==101) {outPatch[part][0]=0; outPatch[part][1]=52; vol[part]=1f;}
		else if (msb==0 && pgm==102) {outPatch[part][0]=0; outPatch[part][1]=52; vol[part]=1f;}
		else if (msb==0 && pgm==105) {outPatch[part][0]=0; outPatch[part][1]=53; vol[part]=1f;}
		else if (msb==0 && pgm==106) {outPatch[part][0]=0; outPatch[part][1]=53; vol[part]=1f;}
		else if (msb==0 && pgm==103) {outPatch[part][0]=0; outPatch[part][1]=66; vol[part]=1f;}
		else if (msb==0 && pgm==110) {outPatch[part][0]=0; outPatch[part][1]=53; vol[part]=1f;}
		else if (msb==0 && pgm==107) {outPatch[part][0]=0; outPatch[part][1]=54; vol[part]=1f;}
		else if (msb==0 && pgm==115) {outPatch[part][0]=0; outPatch[part][1]=52; vol[part]=1f;}
		else if (msb==0 && pgm==120) {outPatch[part][0]=0; outPatch[part][1]=53; vol[part]=1f;}
		else if (msb==0 && pgm==125) {outPatch[part][0]=0; outPatch[part][1]=54; vol[part]=1f;}
		else if (msb==1 && pgm==1) {outPatch[part][0]=108; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==2 && pgm==1) {outPatch[part][0]=108; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==3 && pgm==0) {outPatch[part][0]=118; outPatch[part][1]=24; vol[part]=1f;}
		else if (msb==4 && pgm==0) {outPatch[part][0]=115; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==5 && pgm==0) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==5 && pgm==1) {outPatch[part][0]=117; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==6 && pgm==1) {outPatch[part][0]=117; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==7 && pgm==1) {outPatch[part][0]=119; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==8 && pgm==1) {outPatch[part][0]=119; outPatch[part][1]=27; vol[part]=1f;}
		else if (msb==1 && pgm==56) {outPatch[part][0]=117; outPatch[part][1]=62; vol[part]=1f;}
		else if (msb==2 && pgm==56) {outPatch[part][0]=117; outPatch[part][1]=61; vol[part]=1f;}
		else if (msb==1 && pgm==89) {outPatch[part][0]=121; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==1 && pgm==90) {outPatch[part][0]=127; outPatch[part][1]=26; vol[part]=1f;}
		else if (msb==4 && pgm==12) {outPatch[part][0]=114; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==0 && pgm==13) {outPatch[part][0]=96; outPatch[part][1]=24; vol[part]=1f;}
		else if (msb==11 && pgm==1) {outPatch[part][0]=120; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==12 && pgm==1) {outPatch[part][0]=117; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==4 && pgm==17) {outPatch[part][0]=117; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==5 && pgm==17) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==3 && pgm==18) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==4 && pgm==18) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==5 && pgm==18) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==3 && pgm==17) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==2 && pgm==18) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}
		else if (msb==0 && pgm==20) {outPatch[part][0]=43; outPatch[part][1]=33; vol[part]=1f;}

		else if (msb==10 && pgm==1) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==13 && pgm==2) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==14 && pgm==1) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==15 && pgm==1) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==16 && pgm==1) {outPatch[part][0]=112; outPatch[part][1]=25; vol[part]=1f;}
		else if (msb==3 && pgm==48) {outPatch[part][0]=117; outPatch[part][1]=48; vol[part]=1f;}
		else if (msb==4 && pgm==48) {outPatch[part][0]=117; outPatch[part][1]=48; vol[part]=1f;}
		else if (msb==5 && pgm==48) {outPatch[part][0]=117; outPatch[part][1]=48; vol[part]=1f;}
		else if (msb==2 && pgm==49) {outPatch[part][0]=117; outPatch[part][1]=49; vol[part]=1f;}
		else if (msb==3 && pgm==49) {outPatch[part][0]=117; outPatch[part][1]=49; vol[part]=1f;}
		else if (msb==4 && pgm==49) {outPatch[part][0]=117; outPatch[part][1]=49; vol[part]=1f;}



	}

}
