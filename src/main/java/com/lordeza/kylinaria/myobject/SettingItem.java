package com.lordeza.kylinaria.myobject;

import java.util.HashMap;
import java.util.Map;

public class SettingItem
{
	public int id;
	public String name;
	public String tag;
	public String[] variants;
	public String[] values;
	
	public boolean restart = false;
	public String currentAnswer;
	public Map<Integer, int[]> hide;

	public SettingItem(int id, String tag, String name)
	{
		this.id = id;
		this.tag = tag;
		this.name = name;
		hide = new HashMap<Integer, int[]>();
	}

	/**
	 * Returns the index of value in values, or -1 if it is absent.
	 */
	public int getPosItem(String value)
	{
		int position = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				position = i;
				break;
			}
		}
		return position;
	}

	public int getIdAnswer()
	{
		int position = -1;
		for (int i = 0; i < variants.length; i++) {
			if (variants[i].equals(currentAnswer)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * values and variants are parallel arrays. An unknown value falls back to defaultID if that is
	 * in range, else to 0, so variants must be non-empty.
	 */
	public void setCurrentAnswer(String value, int defaultID)
	{
		// A null value becomes the text "null" and is matched as such.
		int position = getPosItem(String.valueOf(value));
		if (position==-1) {
			if (defaultID>=0 && defaultID<variants.length) position = defaultID;
			else position = 0;
		}
		currentAnswer = variants[position];
	}

}
