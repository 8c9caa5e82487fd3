/*
 * Device-specific volume lookups and test values, with ACE choosing one implementation by device
 * model.
 */
package com.zenrelor.acehearing.setting;

public interface Setting
{
	public int getMaxLevel(int freq);

	public double getVolume(int freq, int intensity);
	
	public int getSenserValue();
	
	public int getTestVolume(int value);
}
