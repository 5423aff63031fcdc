/*
 * Builds a window three quarters of the screen's size, with a drawing panel in the center and a
 * control column on the right. The Generate button reads the count field and, if it holds a
 * positive integer, has the panel run its placement routine and repaint. The shared dropped label
 * is handed to the panel so its painting can update the text shown in the control column.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GradDescent extends JFrame 
                         implements ActionListener {

	private JButton generateButton;
	private JTextField countField;
	private GradDescentAlgo drawPanel;
	public JLabel dropped;

	public static void main(String[] args) {
		GradDescent t = new GradDescent();
		// The constructor has already shown the frame, so this is set after it is visible.
		t.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public GradDescent() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int screenWidth = screenSize.width;
		int screenHeight = screenSize.height;
		// Three quarters of each dimension, offset by an eighth, centers the frame; on 1920x1080
		// this gives 1440x810 at (240,135).
		this.setSize(3 * screenWidth / 4, 3 * screenHeight / 4);
		this.setLocation(screenWidth / 8, screenHeight / 8);
		this.setTitle("Gradient Descent method for label placement");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		dropped = new JLabel("", SwingConstants.LEFT);
		// The same label instance is added to the control column below, so text the panel sets
		// appears there.
		drawPanel = new GradDescentAlgo(dropped);
		drawPanel.setBackground(new Color(0xFFFFE0));
		contentPane.add(drawPanel, BorderLayout.CENTER);

		JPanel rightPanel = new JPanel();
		rightPanel.setBackground(new Color(0xCCCC99));
		// Five rows, one per component added below, in order.
		rightPanel.setLayout(new GridLayout(5, 1));
		countField = new JTextField("100");
		generateButton = new JButton("Generate");
		generateButton.addActionListener(this);
		rightPanel.add(new JLabel("# of rects", SwingConstants.CENTER));
		rightPanel.add(countField);
		rightPanel.add(generateButton);
		rightPanel.add(new JLabel("---------", SwingConstants.CENTER));
		rightPanel.add(dropped);

		JPanel eastPanel = new JPanel();
		eastPanel.setBackground(new Color(0xCCCC99));
		eastPanel.add(rightPanel);
		contentPane.add(eastPanel, BorderLayout.EAST);
		this.setVisible(true);
		drawPanel.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == generateButton) {
			int count = getNumber(countField);
			// A negative value means getNumber already showed its error dialog.
			if (count < 0)
				return;
			drawPanel.algo(count);
			drawPanel.repaint();
		}
	}

	public int getNumber(JTextField tf) {
		int n = 100;
		try {
			// Zero, negative and non-numeric text all end in the catch; "0" throws here and yields
			// -1.
			n = Integer.parseInt(tf.getText());
			if (n > 0)
				return n;
			else
				throw new NumberFormatException();
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Enter a positive integer",
					"Error message", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
	}
}
