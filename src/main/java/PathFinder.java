/**
 * Finds a shortest route between two tiles of a TileMap by breadth-first search over the four
 * neighbouring cells; the map's canStandAt decides which cells can be entered. findPath fills path
 * with the cells from start to target, both included, or leaves it null when the target cannot be
 * reached. When start equals target it returns without touching path. release drops the map and
 * both arrays.
 */
public final class PathFinder
{
	private TileMap map;
	private int width;
	private int height;
	private boolean found;
	private int count;
	private int pathLength;
	private int[][] visited;
	private int targetX;
	private int targetY;
	/**
	 * Row k holds the k-th cell of the route as {x, y}; findPath fills it.
	 */
	int[][] path;

	public PathFinder(TileMap map)
	{
		this.map = map;
		this.width = this.map.cols;
		this.height = this.map.rows;
		this.found = false;
		this.path = null;
		this.pathLength = 0;
		this.count = 0;
		this.visited = new int[this.width * this.height][4];
	}

	public final void release()
	{
		this.path = null;
		visited = null;
		if (this.map != null)
		{
			this.map = null;
			return;
		}
	}

	// Breadth-first search; each node stores x, y, parent index and an expanded flag.
	public final void findPath(int startX, int startY, int targetX, int targetY)
	{
		if ((startX == targetX) && (startY == targetY))
		{
			return;
		}
		this.targetX = targetX;
		this.targetY = targetY;
		// Each search starts from an empty node list.
		this.found = false;
		this.count = 0;
		this.path = null;
		// A new array is all zeros, which clears the expanded flags and parent links left by the
		// previous search.
		this.visited = new int[this.width * this.height][4];
		this.visited[this.count][0] = startX;
		this.visited[this.count][1] = startY;
		this.count += 1;
		// Nodes appended during a pass lie beyond endIdx and wait for the next pass, so each pass
		// expands one distance layer.
		int endIdx = this.count;
		// pathLength ends up as the number of cells on the route. If the target is next to the
		// start, the first pass finds it, the loop increment makes pathLength 2, and path holds
		// the start and the target.
		for (this.pathLength = 1; !this.found; this.pathLength += 1)
		{
			for (int i = 0; i < endIdx; i += 1)
				if (this.visited[i][3] == 0)
				{
					this.visited[i][3] = 1;

					if ((this.visited[i][1] > 0) && (!(isVisited(this.visited[i][0], this.visited[i][1] - 1))) && (this.map.canStandAt(this.visited[i][0], this.visited[i][1] - 1)))
					{
						this.visited[this.count][0] = this.visited[i][0];
						this.visited[this.count][1] = (this.visited[i][1] - 1);
						this.visited[this.count][2] = i;

						// The target is written at index count without incrementing count. The
						// break leaves the neighbour loop, and the backtrack below starts from
						// that slot.
						if ((this.visited[this.count][0] == this.targetX) && (this.visited[this.count][1] == this.targetY))
						{
							this.found = true;
							break;
						}
						this.count += 1;
					}
					if ((this.visited[i][1] < this.height - 1) && (!(isVisited(this.visited[i][0], this.visited[i][1] + 1))) && (this.map.canStandAt(this.visited[i][0], this.visited[i][1] + 1)))
					{
						this.visited[this.count][0] = this.visited[i][0];
						this.visited[this.count][1] = (this.visited[i][1] + 1);
						this.visited[this.count][2] = i;

						if ((this.visited[this.count][0] == this.targetX) && (this.visited[this.count][1] == this.targetY))
						{
							this.found = true;
							break;
						}
						this.count += 1;
					}
					if ((this.visited[i][0] > 0) && (!(isVisited(this.visited[i][0] - 1, this.visited[i][1]))) && (this.map.canStandAt(this.visited[i][0] - 1, this.visited[i][1])))
					{
						this.visited[this.count][0] = (this.visited[i][0] - 1);
						this.visited[this.count][1] = this.visited[i][1];
						this.visited[this.count][2] = i;

						if ((this.visited[this.count][0] == this.targetX) && (this.visited[this.count][1] == this.targetY))
						{
							this.found = true;
							break;
						}
						this.count += 1;
					}
					if ((this.visited[i][0] < this.width - 1) && (!(isVisited(this.visited[i][0] + 1, this.visited[i][1]))) && (this.map.canStandAt(this.visited[i][0] + 1, this.visited[i][1])))
					{
						this.visited[this.count][0] = (this.visited[i][0] + 1);
						this.visited[this.count][1] = this.visited[i][1];
						this.visited[this.count][2] = i;

						if ((this.visited[this.count][0] == this.targetX) && (this.visited[this.count][1] == this.targetY))
						{
							this.found = true;
							break;
						}
						this.count += 1;
					}
				}
			// A pass that lists no new cell leaves none to expand: the target cannot be reached,
			// and path stays null.
			if (!this.found && endIdx == this.count)
				return;
			endIdx = this.count;
		}
		this.path = new int[this.pathLength][2];
		int i = this.count;
		for (int idx = this.pathLength - 1; idx >= 0; idx--)
		{
			this.path[idx][0] = this.visited[i][0];
			this.path[idx][1] = this.visited[i][1];
			// Follows parent links back toward the start, which is node 0, filling path from its
			// end.
			i = this.visited[i][2];
		}
	}

	private boolean isVisited(int x, int y)
	{
		// A linear scan over the listed nodes, so each check costs time proportional to count.
		for (int k = 0; k < this.count; k++)
			if ((this.visited[k][0] == x) && (this.visited[k][1] == y)) {
				return true;
			}
		return false;
	}
}
