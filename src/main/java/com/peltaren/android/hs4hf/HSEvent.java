package com.peltaren.android.hs4hf;

/**
 * The constructor ignores its first argument, the event's index, and classId always equals
 * eventId.
 */
public class HSEvent {
	protected int objectId;
	protected int classId;
	protected int eventId;
	protected String value;
	protected String name;

	public HSEvent(int index, int eventId, int objectId, String value,
			String name) {
		super();
		this.objectId = objectId;
		this.eventId = eventId;
		this.classId = eventId;
		this.value = value;
		this.name = name;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getClassId() {
		return classId;
	}

	public int getEventId() {
		return eventId;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

}
