/*
 * Serializable base for stored records, holding their numeric id.
 */
package com.sydalio.model;

import java.io.Serializable;

public class BaseRecord implements Serializable {

	protected long id;
	
	public BaseRecord(long id)
	{
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
}
