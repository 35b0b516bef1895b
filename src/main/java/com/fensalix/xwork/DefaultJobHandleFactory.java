/*
 * Each call returns a new DefaultJobHandle bound to the given name and job.
 */
package com.fensalix.xwork;

public class DefaultJobHandleFactory implements JobFactory {

	public Job create(String name, AbstractJob job) {
		return new DefaultJobHandle(name, job);
	}
}
