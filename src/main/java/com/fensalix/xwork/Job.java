package com.fensalix.xwork;

/**
 * A cancellable unit of work; JobFactory wraps an AbstractJob into one.
 */
public interface Job 
{
	public void setTotal(long total);

	public void setPaused(boolean paused);

	public void setCancelled(boolean cancelled);
	
	public boolean cancel();

	/**
	 * Set Parent TreeNode
	 * @param parent TreeNode
	 */
	public void setParent(TreeNode parent);
	
	String getName();

}
