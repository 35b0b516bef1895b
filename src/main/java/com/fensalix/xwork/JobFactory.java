/*
 * Builds a Job from a label and an existing AbstractJob.
 */
package com.fensalix.xwork;

public interface JobFactory 
{
	public Job create(String label, AbstractJob job);
}
