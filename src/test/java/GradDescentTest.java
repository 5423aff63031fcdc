/*
 * JUnit tests that launch the label-placement program's real Swing window, find its widgets by
 * walking the container tree, and read the panel's private label objects through reflection. Each
 * test starts the program in start() and disposes the frame in close(). Tests set a count, click
 * Generate, and then check the window contents, that the placement is a local minimum of a
 * recomputed cost, or that bad input only raises an error dialog.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs the program's own window; needs a display (xvfb-run -a mvn test).
public class GradDescentTest {
	private GradDescent frame;
	private GradDescentAlgo panel;

	@Before
	public void start() throws Exception {
		GradDescent.main(new String[0]);
		// Frames disposed by earlier tests can still be listed by getFrames, so only a showing
		// GradDescent is taken.
		for (Frame f : Frame.getFrames())
			if (f instanceof GradDescent && f.isShowing())
				frame = (GradDescent) f;
		panel = find(frame, GradDescentAlgo.class).get(0);
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	public void startOpensTheWindow() {
		assertEquals("Gradient Descent method for label placement", frame.getTitle());
		assertTrue(panel.isShowing());
		List<String> texts = new ArrayList<String>();
		for (JLabel l : find(frame, JLabel.class))
			texts.add(l.getText());
		assertTrue(texts.contains("# of rects"));
		assertEquals("100", find(frame, JTextField.class).get(0).getText());
		assertEquals("Generate", find(frame, JButton.class).get(0).getText());
		assertTrue(find(frame, JLabel.class).contains(frame.dropped));
	}

	@Test
	public void generateOnePointPlacesItsLabelAtTheCheapestCorner() throws Exception {
		generate("1");
		Object[] objects = objects();
		assertEquals(1, objects.length);
		// A lone label touches nothing, so corner 0 costs 0 and beats every other corner.
		assertEquals(0, get(objects[0], "pos"));
		waitForText("dropped: 0");
	}

	@Test
	public void noSingleMoveLowersTheCostAfterGenerate() throws Exception {
		generate("300");
		Object[] objects = objects();
		assertEquals(300, objects.length);
		int dropped = 0;
		for (int i = 0; i < objects.length; i++) {
			int pos = get(objects[i], "pos");
			// Position 4 marks a dropped label, which counts as cost 4; a move must never be
			// cheaper, so corner 3 with no overlaps (cost 3) would fail.
			int current = pos == 4 ? 4 : cost(objects, i, pos);
			if (pos == 4)
				dropped++;
			for (int b = 0; b < 4; b++)
				assertTrue("label" + i + " at " + pos + " could move to " + b,
						current <= cost(objects, i, b));
		}
		waitForText("dropped: " + dropped);
	}

	@Test
	public void countThatIsNotAPositiveIntegerShowsAnErrorAndChangesNothing() throws Exception {
		generate("5");
		Object[] before = objects();
		for (String text : new String[] { "abc", "0" }) {
			find(frame, JTextField.class).get(0).setText(text);
			// invokeLater is used because the modal dialog blocks doClick on the event thread
			// until closed; invokeAndWait would hang here.
			SwingUtilities.invokeLater(find(frame, JButton.class).get(0)::doClick);
			JDialog dialog = null;
			for (long end = System.currentTimeMillis() + 5000; dialog == null; Thread.sleep(50)) {
				assertTrue("no error dialog for " + text, System.currentTimeMillis() < end);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dialog = (JDialog) w;
			}
			assertEquals("Enter a positive integer", find(dialog, JOptionPane.class).get(0).getMessage());
			SwingUtilities.invokeAndWait(dialog::dispose);
			// Flushes the event queue so the click handler has finished before the array is
			// compared.
			SwingUtilities.invokeAndWait(() -> {});
			// Identity, not equality: the panel must keep the very same array.
			assertSame(before, objects());
		}
	}

	// cost of object i's label at corner b: b, plus 10 for every placed label its box touches
	private int cost(Object[] objects, int i, int b) throws Exception {
		int[] box = box(objects[i], b);
		int cost = b;
		for (int j = 0; j < objects.length; j++) {
			int pos = get(objects[j], "pos");
			if (j == i || pos == 4)
				continue;
			int[] other = box(objects[j], pos);
			// Comparisons are inclusive, so boxes that only share an edge, such as right 50 and
			// left 50, still add 10.
			if (box[0] <= other[2] && other[0] <= box[2] && box[1] <= other[3] && other[1] <= box[3])
				cost += 10;
		}
		return cost;
	}

	// label box {left, top, right, bottom} at corner b, as paintComponent draws it
	private int[] box(Object o, int b) throws Exception {
		int x = get(o, "x"), y = get(o, "y"), d = get(o, "delta"), w = get(o, "w"), h = get(o, "h");
		// Corners 0 and 3 put the box right of the point, 1 and 2 left; corners 0 and 1 put it
		// above. With x=100, d=2, w=30, corner 1 gives left 68 and right 98.
		int left = b == 0 || b == 3 ? x + d : x - d - w;
		int top = b < 2 ? y - d - h : y + d;
		return new int[] { left, top, left + w, top + h };
	}

	private void generate(String count) throws Exception {
		find(frame, JTextField.class).get(0).setText(count);
		// invokeAndWait returns only after the click handler has run, so objects() sees the new
		// placement.
		SwingUtilities.invokeAndWait(find(frame, JButton.class).get(0)::doClick);
	}

	private void waitForText(String text) throws Exception {
		// The dropped label may update after generation, so this polls every 50 ms for up to 5
		// seconds.
		for (long end = System.currentTimeMillis() + 5000; !text.equals(frame.dropped.getText()); Thread.sleep(50))
			assertTrue("label reads " + frame.dropped.getText(), System.currentTimeMillis() < end);
	}

	private Object[] objects() throws Exception {
		Field f = GradDescentAlgo.class.getDeclaredField("objects");
		f.setAccessible(true);
		return (Object[]) f.get(panel);
	}

	private static int get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	/**
	 * Depth-first in component order, so get(0) is the first match in the tree.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(find((Container) k, type));
		}
		return found;
	}
}
