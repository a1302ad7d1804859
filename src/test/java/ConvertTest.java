import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * Folder-mode conversions through Convert, on style files built here.
 */
class ConvertTest {
	static final int[] SFF1={0, 0xff, 6, 4, 'S', 'F', 'F', '1'}, SINT={0, 0xff, 6, 4, 'S', 'I', 'n', 't'};
	/** Ctab body: channel 9, then 26 more bytes. */
	static final int[] TAB=IntStream.range(0,27).map(k -> k==0 ? 9 : 40+k).toArray();
	static final byte[] CASM=bytes("CASM", 0, 0, 0, 67, "CSEG", 0, 0, 0, 59
			, "Sdec", 0, 0, 0, 6, "Main A", "Ctab", 0, 0, 0, 27, TAB, "Cntt", 0, 0, 0, 2, 9, 0);
	static final byte[] OTS=bytes("OTSc", 0, 0, 0, 32, new int[32]);
	/** Channel 0 bank 127; channel 9 a Mega voice (CC0 8, CC32 0, program 2); channel 1 with
	 * CC0 8 but CC32 40; notes under and at 72. */
	static final int[] EV={0, 0xb0, 0, 127, 0, 0xb9, 0, 8, 0, 0xb9, 32, 0, 0, 0xc9, 2
			, 0, 0xb1, 0, 8, 0, 0xb1, 32, 40, 0, 0xc1, 2
			, 0, 0x99, 40, 100, 0, 0x99, 72, 100, 0, 0x91, 72, 100, 0, 0x89, 40, 64, 0, 0x89, 72, 64};

	@TempDir File dir;
	File in, out;
	SOFC s;

	@BeforeEach void open() throws Exception {
		s=new SOFC();
		in=new File(dir,"in"); out=new File(dir,"out");
		in.mkdir(); out.mkdir();
		// as Open Folder leaves it
		SOFC.convertDir=in.getPath(); SOFC.saveDir=out.getPath();
		Ui.set(s,"mode",1);
	}

	@AfterEach void close() {s.dispose();}

	/** Strings, ints and arrays of them as bytes. */
	static byte[] bytes(Object... parts) {
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		for (Object o : parts) {
			if (o instanceof String) b.writeBytes(((String)o).getBytes());
			else if (o instanceof byte[]) b.writeBytes((byte[])o);
			else if (o instanceof int[]) for (int i : (int[])o) b.write(i);
			else b.write((Integer)o);
		}
		return b.toByteArray();
	}

	/** MThd, one track of the given events and end of track, then CASM and OTS. */
	static byte[] style(int div, int[]... ev) {
		byte[] trk=bytes(bytes((Object[])ev), 0, 0xff, 0x2f, 0);
		return bytes("MThd", 0, 0, 0, 6, 0, 0, 0, 1, div/256, div%256
				, "MTrk", 0, 0, 0, trk.length, trk, CASM, OTS);
	}

	/** Converts in/pop.v2.prs with the named option boxes checked; returns the bytes written. */
	byte[] convert(byte[] style, String name, String... boxes) throws Exception {
		Files.write(new File(in,"pop.v2.prs").toPath(),style);
		for (String b : boxes) ((JCheckBox)Ui.get(s,b)).setSelected(true);
		Ui.fire(s,"convert");
		return Files.readAllBytes(new File(out,name).toPath());
	}

	/** The short messages of the written MIDI data, as tick:hex. */
	static String events(byte[] f) throws Exception {
		Track t=MidiSystem.getSequence(new ByteArrayInputStream(f)).getTracks()[0];
		return IntStream.range(0,t.size()).mapToObj(t::get)
				.filter(e -> e.getMessage() instanceof ShortMessage)
				.map(e -> e.getTick()+":"+HexFormat.of().formatHex(e.getMessage().getMessage()))
				.collect(Collectors.joining(" "));
	}

	/** What follows the MIDI data: the MTrk length at byte 18 gives where it ends. */
	static byte[] tail(byte[] f) {
		return Arrays.copyOfRange(f,22+((f[20]&255)<<8|(f[21]&255)),f.length);
	}

	@Test void convertWritesMidiThenCasmAndOts() throws Exception {
		byte[] st=style(480,SFF1,SINT,EV);
		byte[] f=convert(st,"_pop.v2.prs");
		assertEquals("MThd",new String(f,0,4));
		assertArrayEquals(new byte[] {0, 0, 0, 1, 1, (byte)0xe0},Arrays.copyOfRange(f,8,14));
		assertEquals(events(st),events(f));
		assertArrayEquals(bytes(CASM,OTS),tail(f));
		assertEquals("Done.",((JLabel)Ui.get(s,"lab")).getText());
	}

	@Test void megaVoicesBecomeTableVoices() throws Exception {
		byte[] f=convert(style(480,SFF1,SINT,EV),"_pop.v2.prs","megaC");
		// channel 9: CC0 0, CC32 16, program 25, velocity 30+0.85*100, notes from 72 dropped;
		// channel 1 (CC32 40) and channel 0 stay as they were
		assertEquals("0:b0007f 0:b90000 0:b92010 0:c919 0:b10008 0:b12028 0:c102"
				+" 0:992873 0:914864 0:892840",events(f));
	}

	@Test void gmVoicesDropBanksAndLockMega() throws Exception {
		JCheckBox mega=(JCheckBox)Ui.get(s,"megaC"), gm=(JCheckBox)Ui.get(s,"gm");
		byte[] f=convert(style(480,SFF1,SINT,EV),"_pop.v2.prs","gm");
		// banks dropped but CC0 127 with a CC32 0; the Mega program from the table, channel 1 keeps 2
		assertEquals("0:b0007f 0:b02000 0:c919 0:c102 0:992873 0:914864 0:892840",events(f));
		assertTrue(mega.isSelected());
		assertFalse(mega.isEnabled());
		gm.setSelected(false);
		assertTrue(mega.isEnabled() && mega.isSelected());
	}

	@Test void oldCasmIsRebuiltWithoutCntt() throws Exception {
		byte[] f=convert(style(480,SFF1,SINT,EV),"_pop.v2.prs","oldstyle");
		// CSEG: Sdec 8+6 and one Ctab of 35 gives 49; CASM: 8+49 gives 57
		assertArrayEquals(bytes("CASM", 0, 0, 0, 57, "CSEG", 0, 0, 0, 49, "Sdec", 0, 0, 0, 6
				, "Main A", "Ctab", 0, 0, 0, 27, Arrays.copyOf(TAB,26), 0, OTS),tail(f));
	}

	@Test void resolutionAbove480IsHalved() throws Exception {
		// program at 0, note-on after a delta of 1920 (8f 00) at 960 ticks a quarter
		byte[] f=convert(style(960,SFF1,SINT,new int[] {0, 0xc0, 5, 0x8f, 0, 0x90, 60, 100})
				,"_pop.v2.prs","res");
		assertArrayEquals(new byte[] {1, (byte)0xe0},Arrays.copyOfRange(f,12,14));
		assertEquals("0:c005 960:903c64",events(f));
	}

	@Test void deleteOtsAndStyExtension() throws Exception {
		byte[] f=convert(style(480,SFF1,SINT,EV),"_pop.sty","otsC","styC");
		assertArrayEquals(CASM,tail(f));
		assertEquals(1,out.list().length);
	}

	@Test void skippedInputsWriteNothing() throws Exception {
		byte[] notMidi=style(480,SFF1,SINT,EV);
		notMidi[0]='X';
		Files.write(new File(in,"a.sty").toPath(),notMidi);
		Files.write(new File(in,"b.sty").toPath(),Arrays.copyOf(style(480,SFF1,SINT),99));
		Files.write(new File(in,"c.sty").toPath(),style(480,SFF1,EV));
		Files.write(new File(in,"d.sty").toPath(),style(480,SINT,SFF1,EV));
		File sub=new File(in,"e.sty");
		sub.mkdir();
		Files.write(new File(sub,"f.sty").toPath(),style(480,SFF1,SINT,EV));
		Ui.fire(s,"convert");
		assertEquals(0,out.list().length);
	}
}
