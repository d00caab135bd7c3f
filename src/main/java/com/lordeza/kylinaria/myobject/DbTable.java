/*
 * Describes a table by its name and columns, optionally adding an autoincrement integer primary
 * key named id.
 */
package com.lordeza.kylinaria.myobject;

public class DbTable
{
	public String name;
	public DbColumn[] columns;
	public String[] defQueries;
	
	public DbTable(String name, boolean addFirstId, DbColumn[] columns)
	{
		this.name = name;
		// With 3 given columns the new array has 4: id at index 0 and the originals at 1 to 3.
		if (addFirstId) {
			this.columns = new DbColumn[columns.length+1];
			this.columns[0] = new DbColumn("id", "integer", "primary key autoincrement");
			System.arraycopy(columns, 0, this.columns, 1, columns.length);
		}else{
			this.columns = columns;
		}
	}

}
