/*
 * Sets the static job wiring: AbstractJob gets a DefaultJobHandleFactory and the JobScheduler
 * singleton, and JobScheduler stores the controller.
 */
package com.fensalix.xwork;

public class Bootstrap 
{
	public static void init(com.fensalix.bfolders.android.AppController controller)
	{
		AbstractJob.handleFactory = new DefaultJobHandleFactory();
		AbstractJob.jobManager = JobScheduler.getInstance();
		JobScheduler.controller = controller;	
	}
}
