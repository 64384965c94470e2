/*
 * Gives each subclass a toString that reflects over its fields and prints them as JSON-style text.
 */
package com.obvaren.gespage.popup.client.ws;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class JsonFormatter {
	@Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString( this, ToStringStyle.JSON_STYLE);
	}

}
