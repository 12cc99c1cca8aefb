/*
 * Builds a 10 by 8 grid in which only the border cells and the cells a test adds hold nodes, links
 * them with AStarNode.genNeighbors, and checks the paths findPath returns. Null cells stand for
 * fruit that no path may cross.
 */
package com.brarador;

import static org.junit.Assert.*;

import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** AStarSearch over a board laid out as PlayView lays it: border nodes around 6 x 8 fruit cells. */
public class AStarSearchTest {
	private final AStarNode[][] nodes = new AStarNode[10][8];

	@Before
	public void border() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 8; j++) {
				if (i == 0 || i == 9 || j == 0 || j == 7) {
					node(i, j);
				}
			}
		}
	}

	private AStarNode node(int i, int j) {
		nodes[i][j] = new AStarNode();
		// x is the column times 10 and y the row times 10, so row 0 is the only row with y equal
		// to 0.
		nodes[i][j].setLocation(new Point(j * 10, i * 10));
		return nodes[i][j];
	}

	@Test
	public void aPathAroundAWallOfFruitsGoesByTheEdgeAndEndsWithGoal() {
		AStarNode start = node(1, 1), goal = node(1, 6);
		AStarNode.genNeighbors(nodes);
		List<AStarNode> path = new AStarSearch().findPath(start, goal);

		// The assertions need diagonal steps: (1, 1) to (0, 2), then (0, 3), (0, 4), (0, 5), and
		// down to (1, 6) makes five nodes, four of them in row 0.
		assertEquals(5, path.size());
		assertSame(goal, path.get(4));
		for (AStarNode step : path.subList(0, 4)) {
			assertEquals(0, step.getLocation().y);
		}
	}

	@Test
	public void neighbouringCellsGiveAOneNodePath() {
		// The two cells differ in both row and column, so the single-node path is a diagonal step.
		AStarNode start = node(4, 3), goal = node(5, 4);
		AStarNode.genNeighbors(nodes);
		List<AStarNode> path = new AStarSearch().findPath(start, goal);

		assertEquals(1, path.size());
		assertSame(goal, path.get(0));
	}

	@Test
	public void aWalledInGoalGivesNull() {
		// Every cell around (5, 4) is null, so goal has no neighbours to reach it by.
		AStarNode start = node(1, 1), goal = node(5, 4);
		AStarNode.genNeighbors(nodes);

		assertNull(new AStarSearch().findPath(start, goal));
	}

	@Test
	public void aSecondSearchIsNotMisledByTheFirst() {
		AStarNode start = node(1, 1), goal = node(1, 6);
		AStarNode.genNeighbors(nodes);
		AStarSearch search = new AStarSearch();
		List<AStarNode> first = search.findPath(start, goal);

		// the first path's second node, whose parent the first search set, starts the second
		AStarNode second = first.get(1);
		List<AStarNode> path = search.findPath(second, goal);
		// constructPath stops at the first node without a parent; findPath clears start's parent,
		// so the second path ends at the second node instead of running back through what the
		// first search set.
		assertEquals(first.subList(2, 5), path);
	}
}
