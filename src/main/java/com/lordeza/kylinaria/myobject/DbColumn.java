package com.lordeza.kylinaria.myobject;

/**
 * One column of a DbTable: its name, its SQL type and any extra SQL after the type (params), such
 * as "primary key autoincrement". checkTable compares name and type with the live table.
 */
public class DbColumn
{
	public String name;
	public String type;
	public String params;

	public DbColumn(String name, String type)
	{
		this(name, type, null);
	}

	public DbColumn(String name, String type, String params)
	{
		this.name = name;
		this.type = type;
		this.params = params;
	}

}
