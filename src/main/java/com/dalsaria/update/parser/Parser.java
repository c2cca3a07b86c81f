/*
 * Generic base for turning a raw JSON string into a typed object; UpdateInfoParser is the subclass
 * Update uses.
 */
package com.dalsaria.update.parser;

public abstract class Parser<T>
{
	public abstract T parse(String rawJson);
}
