/*
 * Grid nodes for an A* style search: each node keeps a point, a cost from the start, an estimated
 * remaining cost and a parent link. getCost() adds the two cost fields, and compareTo returns the
 * sign of the difference between those sums, so a node with a lower total orders first. The static
 * helpers work on a 2D array of nodes: genNeighbors links each node to the active cells among the
 * eight around it, and getNearestNode maps an arbitrary point to the closest node.
 */
package com.brarador;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

public class AStarNode implements Serializable {
	private static final long serialVersionUID = 8720726199798618469L;

	private Point location;
	public float costFromStart;
	public float estimatedCostToGoal;

	public AStarNode pathParent;
	private ArrayList neighbors;
	public boolean isActive = true;

	public AStarNode() {
		neighbors = new ArrayList();
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}
	
	public float getCost() {
		return costFromStart + estimatedCostToGoal;
	}

	public float compareTo(AStarNode other) {
		float otherValue = other.getCost();
		float thisValue = this.getCost();
		// Gives -1, 0 or 1 as a float; for example, totals of 7 and 10 give -1, so this node
		// orders ahead of the other.
		return Math.signum(thisValue - otherValue);
	}
	
	public float getCost(AStarNode node) {
		// Uses the same straight-line distance as getEstimatedCost, so a step between cells one
		// unit apart on each axis costs 1 straight or about 1.414 diagonally.
		return getEstimatedCost(node);
	}

	public float getEstimatedCost(AStarNode node) {
		// straight-line (Euclidean) distance
		float x = node.getLocation().x - location.x;
		float y = node.getLocation().y - location.y;
	   return (float) Math.sqrt((x * x) + (y * y));
	}

	public ArrayList getNeighbors() {
		return neighbors;
	}
	
	public static AStarNode getNearestNode(AStarNode[][] aStarNodes, Point point) {		
		AStarNode temp = null;
		// This is the starting bound, so a node farther than 99999 from the point is never chosen;
		// if no node is closer than that, or every cell is null, the result is null.
		float cost = 99999;
		for (int i = 0; i < aStarNodes.length; i++) {
			for (int j = 0; j < aStarNodes[i].length; j++) {
				if (aStarNodes[i][j] != null) {
					float x = aStarNodes[i][j].getLocation().x - point.x;
					float y = aStarNodes[i][j].getLocation().y - point.y;
					// The strict less-than keeps the first node found when two are at equal
					// distance; for example, point (3,4) checked against a node at (0,0) gives a
					// distance of 5.
					if ((float) Math.sqrt((x * x) + (y * y)) < cost) {
						cost = (float) Math.sqrt((x * x) + (y * y));
						temp = aStarNodes[i][j];
					}
				}
			}
		}
		return temp;
	}
	
	public static void genNeighbors(AStarNode[][] aStarNodes) {
		for (int i = 0; i < aStarNodes.length; i++)
			for (int j = 0; j < aStarNodes[i].length; j++) {
				if (aStarNodes[i][j] != null) {
					// The list is cleared first so that running this again after changing isActive
					// rebuilds the lists instead of appending duplicates.
					aStarNodes[i][j].getNeighbors().clear();
					for (int k = i - 1; k <= i + 1; k++)
						for (int k1 = j - 1; k1 <= j + 1; k1++) {
							if ((k > -1 && k < aStarNodes.length)
									&& (k1 > -1 && k1 < aStarNodes[i].length)
									&& !(k == i && k1 == j)) {
								// Inactive cells are left out of other nodes' lists, though an
								// inactive node still gets its own list filled.
								if (aStarNodes[k][k1] != null && aStarNodes[k][k1].isActive) {
									aStarNodes[i][j].getNeighbors().add(aStarNodes[k][k1]);
								}
							}
						}
				}
			}
	}
}
