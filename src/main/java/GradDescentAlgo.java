import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Each point gets one of four candidate label slots or is dropped (pos 4); the greedy loop in algo
 * chooses the slots.
 */
class GradDescentAlgo extends JPanel {
	private int n;
	private Obj objects[];
	private JLabel dropped;

	private class Obj {
		// label points
		//   1-------0
		//   |       |
		//   |       |
	    //   2-------3
		int x, y;    // location of object
		int delta;   // offset between object and label
		int w, h;    // width and height of label box
		int pos;     // labeling of a point, 4 means dropped
		String label;
		
		public Obj (int px, int py, int ppos, String plabel) {
			x = px;
			y = py;
			pos = ppos;
			label = plabel;
			// getGraphics returns null until the panel is displayable, so objects can only be
			// built after the frame is shown.
			Graphics g = getGraphics();
			w = g.getFontMetrics().stringWidth(label);
			h = g.getFontMetrics().getAscent();
			delta = 5;
		}
	}

	private int totalCost = 0;

	// adjacency list - overlapping label rectangles
	//   1--0    
	//   |  |   
	//   2--3    
	private int[][] adjList;
	// boolean array of occupied locations. 
	private boolean[] v;
	private int rects[][];

	public GradDescentAlgo(JLabel dropped) {
		this.dropped = dropped;
	}

	public void generateObjects(int count) {
		n = count;
		// Candidate slot pos of object i lives at index 4*i+pos in v, rects and adjList.
		int n4 = n * 4;
		objects = new Obj[n];
		v = new boolean[n4];
		int width = getWidth();
		int height = getHeight();
		rects = new int[n4][4];
		ArrayList< ArrayList<Integer> > tmpAdjList = new ArrayList< ArrayList<Integer> >();

		// Generates objects and rectangles in observance of specified ranges.
		for (int i = 0; i < n; i++) {
			// objects are kept away from the walls
			int y = 20 + (int) Math.round(Math.random() * (height-40));
			int x = 40 + (int) Math.round(Math.random() * (width-80));
			// four label positions, 4 means dropped
			int pos = (int)(Math.random() * 5);
			String s = "label" + i;
			Obj p = new Obj(x, y, pos, s);
			objects[i] = p;
			// mark currently occupied slots
			if (pos != 4) {
				v[i*4 + pos] = true;
			}
			// Slot cost equals pos, so slot 0 is cheapest and a dropped label costs 4.
			totalCost += pos;
			// create corresponding rectangles
			int k = i * 4;
			// 0
			rects[k][0] = p.x + p.delta;
			// Rects are [left, top, right, bottom]; point (100,50), w 40, h 12 gives slot 0
			// [105,33,145,45] and slot 1 [55,33,95,45].
			rects[k][1] = p.y - p.delta - p.h;
			rects[k][2] = p.x + p.delta + p.w;
			rects[k][3] = p.y - p.delta;
			// 1
			rects[k+1][0] = rects[k][0] - 2 * p.delta - p.w;
			rects[k+1][1] = rects[k][1];
			rects[k+1][2] = rects[k][2] - 2 * p.delta - p.w;
			rects[k+1][3] = rects[k][3];
			// 2
			rects[k+2][0] = rects[k+1][0];
			rects[k+2][1] = rects[k][1] + 2 * p.delta + p.h;
			rects[k+2][2] = rects[k+1][2];
			rects[k+2][3] = rects[k][3] + 2 * p.delta + p.h;
			// 3
			rects[k+3][0] = rects[k][0];
			rects[k+3][1] = rects[k][1] + 2 * p.delta + p.h;
			rects[k+3][2] = rects[k][2];
			rects[k+3][3] = rects[k][3] + 2 * p.delta + p.h;
		}

		for (int i = 0; i < n4; i++) {
			tmpAdjList.add(new ArrayList<Integer>());
			// Only j<i is tested and both lists get the pair, so each overlap appears once per
			// list. An object's own slots are 2*delta apart and never overlap.
			for (int j=0; j<i ; j++)
			{
				// for each pair of touching rectangles add them to adjList
				if (rectIntersect(i,j) )
				{
					tmpAdjList.get(i).add(j);
					tmpAdjList.get(j).add(i);
					// cost of initial intersection
					if (v[i]&&v[j])
						totalCost +=5;
				}
			}
		}
		adjList = new int[n4][];
		for (int i = 0; i < n4; i++) {
			adjList[i] = new int[tmpAdjList.get(i).size()];
			for (int j = 0; j < tmpAdjList.get(i).size(); j++)
				adjList[i][j] = tmpAdjList.get(i).get(j);
		}
	}

	public void algo(int n) {
		int k, j;
		generateObjects(n);
		int temp, bestTemp, bestPos;
		int bestDiff, diff, bestVar, bestObj;
		do
		{
			bestDiff = Integer.MAX_VALUE;
			bestObj = 0;
			bestVar = 0;
			// scan over all objects for the best move
			for (int i=0 ; i<n ; i++)
			{
				//cost of currently chosen position
				diff = - objects[i].pos;
				if (objects[i].pos!=4 )
				{
					k = 4*i + objects[i].pos;
					// scan over list of affected nodes
					for (j=0; j<adjList[k].length; j++)
						if(v[adjList[k][j]])
							diff-=10;
				}
				bestTemp = Integer.MAX_VALUE;
				bestPos = 0;
				// iterate through possible choices from positions (4 of them)
				for (int b=0 ; b<4 ; b++)
				{
					// pos cost
					temp = b;
					// for each affected node
					for (j=0; j<adjList[4*i + b].length; j++)
						if(v[adjList[4*i + b][j]])
							// another term is to take into account intersection
							temp+=10;
					if (temp < bestTemp)
					{
						bestTemp = temp;
						bestPos = b;
					}
				}
				diff += bestTemp;
				// is this better than the best found so far?
				if (diff < bestDiff)
				{
					bestDiff = diff;
					bestVar = bestPos;
					bestObj = i;
				}

			}
			// once we find the best move
			// moving from old position
			k = 4*bestObj + objects[bestObj].pos;
			if (objects[bestObj].pos!=4 )
			{
				for (j=0; j<adjList[k].length; j++)
					if(v[adjList[k][j]])
						totalCost-=10;
				v[k] = false;
			}
			// into new
			k = 4*bestObj + bestVar;
			v[k] = true;
			totalCost = totalCost
				- objects[bestObj].pos
				+ bestVar;
			objects[bestObj].pos = bestVar;
			for (j=0; j<adjList[k].length; j++)
				if (v[adjList[k][j]])
					totalCost+= 10;
		}
		while (bestDiff<0); // if nothing to change - stop
	}

	private boolean rectIntersect(int i, int j)
	{
		// Bounds are inclusive, so rectangles that only share an edge count as overlapping.
		if ( (rects[i][2]>=rects[j][0])&&(rects[j][2]>=rects[i][0])
			&&(rects[i][1]<=rects[j][3])&&(rects[j][1]<=rects[i][3]) )
			return true;
		else return false;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (objects == null) {
			return;
		}
		int dropped = 0;

		for (int i = 0; i < objects.length; i++) {
			Obj p = objects[i];
			int x = p.x;
			int y = p.y;
			if (p.pos == 4) {
				g.setColor(Color.red);
				dropped++;
			} else
				g.setColor(Color.black);
			g.fillOval(x - 5, y - 5, 10, 10);
			int sx = 1;
			int sy = 1;
			switch (p.pos) {
			case 0:
				x += p.delta;
				y -= p.h + p.delta;
				sx = 1;
				sy = -1;
				break;
			case 1:
				x -= p.w + p.delta;
				y -= p.h + p.delta;
				sx = -1;
				sy = -1;
				break;
			case 2:
				x -= p.w + p.delta;
				y += p.delta;
				sx = -1;
				sy = 1;
				break;
			case 3:
				x += p.delta;
				y += p.delta;
				sx = 1;
				sy = 1;
				break;
			case 4:
				sx = 0;
				sy = 0;
				// dropped objects get no label
				continue;
			}
			g.setColor(Color.blue);
			// drawString takes the baseline, so y+h puts the text inside the box whose top-left is
			// (x,y).
			g.drawString(p.label, x, y + p.h);
			g.drawRect(x, y, p.w, p.h);
			// Leader line from the point to the box's nearest corner, delta away on each axis.
			g.drawLine(p.x, p.y, p.x + sx * p.delta, p.y + sy * p.delta);
		}
		this.dropped.setText("dropped: " + dropped);
	}
}
