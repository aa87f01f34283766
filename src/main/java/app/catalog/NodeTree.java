/*
 * Holds the top-level nodes of a tree of collections, with a depth-first lookup by declaration
 * code and flat lists of Cursor2 handles cached per mode. getRefs builds a list with collectRefs,
 * which walks the tree in pre-order and numbers handles from a shared counter. Later calls return
 * that list as is, rebuild it, or use reorder to bring it back into the current tree order.
 */
package app.catalog;

import app.device.CollectionNode;
import app.device2.TreeNode;
import app.device2.TreeNode.Cursor2;
import app.util.Pair3;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/*
 * List of tree nodes, each of which may hold child nodes of its own,
 * so the hierarchy can be arbitrarily deep.
 */
public final class NodeTree<Collection extends CollectionNode<?, ?, ?>> extends
		ArrayList<TreeNode<?, Collection>>
{

	/**
	 * One entry per mode, keyed by the Integer in first and found by linear search.
	 */
	private java.util.Collection<Pair3<Integer, List<Cursor2<? extends TreeNode<?, Collection>>>>> cache = null;

	public NodeTree()
	{
		super();
	}

	public NodeTree(int size)
	{
		super(size);
	}

	/**
	 * Linear scan that returns the first pair whose key equals value, or null.
	 */
	private static final <E> Pair3<Integer, E> findByKey(final java.util.Collection<? extends Pair3<Integer, E>> cache, final int value)
	{
		for (Pair3<Integer, E> pair : cache)
			if (pair.first.intValue() == value)
				return pair;

		return null;
	}

	public static final int selectMode(final int mode, boolean separated)
	{
		// Mode 2 maps to 0; any other mode gives 2 when separated is true and 1 otherwise.
		return mode == 2 ? 0 : (separated ? 2 : 1);
	}

	private static final <Collection extends CollectionNode<?, ?, ?>> List<Cursor2<? extends TreeNode<?, Collection>>> collectRefs(final List<? extends TreeNode<?, Collection>> source, int mode)
	{
		List<Cursor2<? extends TreeNode<?, Collection>>> result = new ArrayList<Cursor2<? extends TreeNode<?, Collection>>>();
		// The AtomicLong starts at 1 and is shared by the whole recursion, so handle ids run 1, 2,
		// 3 and onward across all depths in pre-order.
		collectNodes(result, source, mode, Cursor2.isSecondMode(mode), new AtomicLong(1));
		return result;
	}

	private static final <Collection extends CollectionNode<?, ?, ?>> void collectNodes(final java.util.Collection<Cursor2<? extends TreeNode<?, Collection>>> dest, final List<? extends TreeNode<?, Collection>> source, int mode, final boolean cond, final AtomicLong generator)
	{
		for (final TreeNode<?, Collection> tn : source)
		{
			// When cond is false only ItemNode entries get a handle, but the children of every
			// node are still walked.
			if (cond || tn instanceof ItemNode)
				dest.add(tn.createHandle(generator).setMode(mode));

			final NodeTree<Collection> children = tn.getChildren(false);

			if (children != null)
				collectNodes(dest, children, mode, cond, generator);
		}
	}

	private static final <Collection extends CollectionNode<?, ?, ?>> Cursor2<? extends TreeNode<?, Collection>> findEntry(final TreeNode<?, Collection> node,
			final List<Cursor2<? extends TreeNode<?, Collection>>> refs)
	{
		for (Cursor2<? extends TreeNode<?, Collection>> e : refs)
		{
			// Matches by identity, not equals.
			if (e.node == node)
				return e;
		}
		return null;
	}

	private static final <Collection extends CollectionNode<?, ?, ?>> void reorder(List<? extends TreeNode<?, Collection>> source, final List<Cursor2<? extends TreeNode<?, Collection>>> refs,
			final AtomicInteger counter)
	{
		if (source != null)
		{
			for (TreeNode<?, Collection> tn : source)
			{
				final Cursor2<? extends TreeNode<?, Collection>> entry = findEntry(tn, refs);

				// Each found entry moves to index counter, so the list follows tree pre-order.
				// Nodes without an entry, such as ones added after the list was built, are
				// skipped; only a rebuild gives them handles.
				if (entry != null)
				{
					entry.reset2();
					refs.remove(entry);
					refs.add(counter.getAndIncrement(), entry);
				}

				reorder(tn.getChildren(false), refs, counter);
			}
		}

	}

	@SuppressWarnings("unchecked")
	public final Collection findNode(final String ptrCode, final Class<Collection> handler)
	{
		// A null or empty code returns null. Otherwise the first case-insensitive match in
		// depth-first order wins, and nodes that fail the handler check are still searched below.
		if (StringUtils.isNotEmpty(ptrCode))
		{
			for (final TreeNode<?, Collection> node : this)
			{
				if (handler.isInstance(node))
				{
					final CollectionNode<?, ?, ?> coll = (CollectionNode<?, ?, ?>) node;
					if (StringUtils.equalsIgnoreCase(coll.getDeclarationCode(), ptrCode))
						return (Collection) coll;
				}

				final NodeTree<Collection> children = node.getChildren(false);

				if (children != null)
				{
					Collection content = children.findNode(ptrCode, handler);
					if (content != null)
						return content;
				}
			}
		}
		return null;
	}

	// Cached per mode: nextMode 2 rebuilds the list, nextMode 1 re-sorts the cached list to the current tree order.
	public final List<Cursor2<? extends TreeNode<?, Collection>>> getRefs(final int mode, int nextMode)
	{
		if (cache == null)
			cache = new ArrayList<Pair3<Integer, List<Cursor2<? extends TreeNode<?, Collection>>>>>(1);

		Pair3<Integer, List<Cursor2<? extends TreeNode<?, Collection>>>> pair = findByKey(cache, mode);
		// Any nextMode other than 1 or 2 returns the cached list unchanged.
		if (pair != null && nextMode == 2)
		{
			cache.remove(pair);
			pair = null;
		}

		if (pair == null)
		{
			pair = new Pair3<>(mode, collectRefs(this, mode));
			cache.add(pair);
		}
		else if (nextMode == 1)
		{
			// Example: a cached [A, B, C] with the tree now holding C then A becomes [C, A, B]
			// with count 2, and the trim below drops B.
			final AtomicInteger counter = new AtomicInteger(0);
			reorder(this, pair.second, counter);

			final int count = counter.get();
			// Trims unplaced entries from the position after the reordered ones. For example, with
			// count 2 and size 5, three removals at index 2 leave a list of size 2.
			while (count < pair.second.size())
			{
				pair.second.remove(count);
			}
		}

		return pair.second;
	}
}
