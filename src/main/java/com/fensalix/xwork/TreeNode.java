package com.fensalix.xwork;

/**
 * Node in a hierarchy
 */
public interface TreeNode
{
	/**
	 * Job.setParent and Executor2 both take a TreeNode, so jobs and tasks share one hierarchy.
	 */
	public boolean isAncestorOf(TreeNode node);
	public boolean isDescendantOf(TreeNode node);
}
