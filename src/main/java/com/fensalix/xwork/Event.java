package com.fensalix.xwork;

/**
 * Event of an operation history: a type code (4 executed, 5 added, 6 top of the undo stack
 * announced, 7 failed, 8 removed, 9 redone, 10 undone), the history and the operation, and for
 * a failure its result.
 */
public class Event {

	private final int type;
	private final Repository history;
	private final Operation operation;
	private final Result result;

	public Event(int type, Repository history, Operation operation) {
		this(type, history, operation, null);
	}

	public Event(int type, Repository history, Operation operation, Result result) {
		this.type = type;
		this.history = history;
		this.operation = operation;
		this.result = result;
	}

	public int getType() {
		return type;
	}
}
