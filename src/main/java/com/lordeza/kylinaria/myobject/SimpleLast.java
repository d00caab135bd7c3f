/*
 * Groups an ingredient, two units and a long dateadd value.
 */
package com.lordeza.kylinaria.myobject;

public class SimpleLast
{
	public Ingrid ingrid;
	public Unit unit1;
	public Unit unit2;
	public long dateadd = 0;
	
	public SimpleLast()
	{
		
	}
	
}
