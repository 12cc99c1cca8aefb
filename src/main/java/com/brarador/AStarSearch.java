package com.brarador;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A* search over AStarNode. Nodes live on from one search to the next, so every search sets the
 * costs and parents of the nodes it reaches afresh.
 */
public class AStarSearch {

	/**
	 * Returns the nodes after start up to and including goal, or null when goal can't be reached.
	 */
	public List<AStarNode> findPath(AStarNode start, AStarNode goal) {
		LinkedList<AStarNode> openList = new LinkedList<AStarNode>();
		HashSet<AStarNode> closedList = new HashSet<AStarNode>();

		start.costFromStart = 0;
		start.estimatedCostToGoal = start.getEstimatedCost(goal);
		start.pathParent = null;
		openList.add(start);

		while (!openList.isEmpty()) {
			// take the open node with the lowest total cost
			AStarNode node = openList.getFirst();
			for (AStarNode other : openList) {
				if (other.compareTo(node) < 0) {
					node = other;
				}
			}
			openList.remove(node);

			if (node == goal) {
				return constructPath(goal);
			}
			closedList.add(node);

			for (Object item : node.getNeighbors()) {
				AStarNode neighbor = (AStarNode) item;
				boolean isOpen = openList.contains(neighbor);
				boolean isClosed = closedList.contains(neighbor);
				float costFromStart = node.costFromStart + node.getCost(neighbor);

				// A node not reached yet in this search takes its values from this step,
				// whatever an earlier search left in it.
				if ((!isOpen && !isClosed) || costFromStart < neighbor.costFromStart) {
					neighbor.pathParent = node;
					neighbor.costFromStart = costFromStart;
					neighbor.estimatedCostToGoal = neighbor.getEstimatedCost(goal);
					if (isClosed) {
						closedList.remove(neighbor);
					}
					if (!isOpen) {
						openList.add(neighbor);
					}
				}
			}
		}
		return null;
	}

	private LinkedList<AStarNode> constructPath(AStarNode node) {
		LinkedList<AStarNode> path = new LinkedList<AStarNode>();
		while (node.pathParent != null) {
			path.addFirst(node);
			node = node.pathParent;
		}
		return path;
	}
}
