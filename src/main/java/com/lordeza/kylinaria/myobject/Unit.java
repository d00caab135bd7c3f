/*
 * Holds one measurement unit read from the database. nameFromDB carries a display name with an
 * optional abbreviation in square brackets, which getName and getSokr split apart. The constructor
 * used decides whether the unit gets a fixed value or forward and backward function strings.
 * getNameBySetting renders the name, the abbreviation or both as HTML after Utils.replaceToStepen
 * rewrites the text.
 */
package com.lordeza.kylinaria.myobject;

import android.text.Html;
import android.text.Spanned;

import com.lordeza.kylinaria.othermodules.CONST;
import com.lordeza.kylinaria.othermodules.Utils;

public class Unit
{
	public int id = -1;
	public String nameFromDB = null;
	public String name = null;
	public String sokr = null;
	public int linkId = -1;
	public boolean currentValue = false;
	public Double value = null;
	public String function = null;
	public String functionBack = null;
	
	public boolean visible = true;
	public int npp = 0;
	public String answerStr = null;
	public Double answer = null;
	
	public Unit(int id)
	{
		this.id = id;
	}

	public Unit(int id, String name, int linkId, Double value, boolean currentValue)
	{
		this.id = id;
		this.nameFromDB = name;
		this.linkId = linkId;
		this.value = value;
		this.currentValue = currentValue;
		
		function = null;
		functionBack = null;
	}
	
	public Unit(int id, String name, int linkId, String function, String functionBack)
	{
		this.id = id;
		this.nameFromDB = name;
		this.linkId = linkId;
		this.value = null;
		this.currentValue = false;
		
		this.function = function;
		this.functionBack = functionBack;
	}
	
	/**
	 * Copies every field except answerStr and answer, which stay null in the copy.
	 */
	public Unit(Unit unit)
	{
		this.id = unit.id;
		this.nameFromDB = unit.nameFromDB;
		this.name = unit.name;
		this.sokr = unit.sokr;
		this.linkId = unit.linkId;
		this.currentValue = unit.currentValue;
		this.value = unit.value;
		this.function = unit.function;
		this.functionBack = unit.functionBack;
		
		this.visible = unit.visible;
		this.npp = unit.npp;
	}
	
	/**
	 * Takes the trimmed text between the first '[' and the first ']', so "Gram [g]" gives "g".
	 * With no '[' the result is empty.
	 */
	public String getSokr()
	{
		String sokr = "";
		if (nameFromDB.contains("["))
		{
			sokr = nameFromDB.substring(nameFromDB.indexOf("[")+1,nameFromDB.indexOf("]"));
		}
		return sokr.trim();
	}
	
	/**
	 * Keeps the trimmed text before the first '[', so "Gram [g]" gives "Gram".
	 */
	public String getName()
	{
		String name = nameFromDB;
		if (name.contains("["))
		{
			name = name.substring(0,nameFromDB.indexOf("["));
		}
		return name.trim();
	}
	
	/**
	 * Works from the name and sokr fields, not nameFromDB, so both must be set first. An empty
	 * sokr falls back to the plain name, and a size matching no constant leaves the name
	 * unchanged.
	 */
	public Spanned getNameBySetting(int size)
	{
		String nameNeed = name;
		if (size==CONST.UNIT_SHOW_NAME) { nameNeed = name; }
		else if (size==CONST.UNIT_SHOW_NAMESOKR) { if (sokr.length()>0) {nameNeed = name+" <font color='#3b97d3'>("+sokr+")</font>";}else{nameNeed = name;} }
		else if (size==CONST.UNIT_SHOW_SOKR) { if (sokr.length()>0) {nameNeed = sokr;}else{nameNeed = name;} }
		return Html.fromHtml(Utils.replaceToStepen(nameNeed));
	}

}
