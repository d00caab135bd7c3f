/*
 * Plain holder for one ingredient's data; the id-only constructor leaves name null and the numeric
 * fields zero.
 */
package com.lordeza.kylinaria.myobject;

public class Ingrid
{
	public int id = 0;
	public String name = null;
	public int icon = 0;
	public double grvml = 0;
	public int size = 0;
	
	public int views = 0;
	
	public Ingrid(int id)
	{
		this.id = id;
	}

	public Ingrid(int id, String name, int icon, double grvml)
	{
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.grvml = grvml;
	}

}
