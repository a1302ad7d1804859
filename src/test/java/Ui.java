/*
 * Reads and writes SOFC's private fields by name through reflection, fires actions as if from the
 * component held in a field, and finds shown windows by title and components inside them.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/*
 * Reaches SOFC's private parts the way its menus and buttons do.
 */
class Ui {
	static Object get(SOFC s, String name) throws Exception {
		// getDeclaredField sees only fields declared in SOFC itself; a wrong name throws
		// NoSuchFieldException.
		Field f=SOFC.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	static void set(SOFC s, String name, Object v) throws Exception {
		Field f=SOFC.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(s,v);
	}

	/** Fires the menu item or button held in the named field. */
	static void fire(SOFC s, String name) throws Exception {
		// The field's component becomes the event source; the command string is empty.
		s.actionPerformed(new ActionEvent(get(s,name),ActionEvent.ACTION_PERFORMED,""));
	}

	static List<Window> shown(String title) {
		// Only Frame and Dialog titles are compared; other windows give null and never match.
		return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing()
				&& title.equals(w instanceof Frame ? ((Frame)w).getTitle()
				: w instanceof Dialog ? ((Dialog)w).getTitle() : null))
				.collect(Collectors.toList());
	}

	static <T> T find(Container c, Class<T> k) {
		// Depth-first in component order; returns the first match, or null when none.
		for (Component co : c.getComponents()) {
			if (k.isInstance(co)) return k.cast(co);
			if (co instanceof Container) {
				T t=find((Container)co,k);
				if (t!=null) return t;
			}
		}
		return null;
	}
}
