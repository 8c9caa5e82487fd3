/*
 * Maps a frequency number and an intensity step to a volume from a fixed table for one device
 * model, with rows of 9, 10, 11, 12, 12 and 10 steps. Lookups outside the table return -1 for
 * volume and 0 for max level instead of throwing.
 */
package com.zenrelor.acehearing.setting;

public class NexusOne_Setting implements Setting
{

	private double[][] data =
	{
	{ 4.1114972E-3, 7.481695E-3, 0.0136144468, 0.0247742206, 0.0450816705,
			0.0820351544, 0.149279441, 0.2716439269, 0.494310687 },
	{ 0.001335365, 0.0024751413, 0.0045877527, 0.0085035447, 0.015761589,
			0.0292146037, 0.0541501919, 0.1003690931, 0.1860372881, 0.3448259966 },
	{ 8.386872E-4, 0.0015725338, 0.0029484923, 0.0055284069, 0.0103657326,
			0.0194356916, 0.0364418151, 0.0683282031, 0.1281150056, 0.240214932,
			0.4504016782 },
	{ 7.328245E-4, 0.0013121999, 0.0023496328, 0.0042072663, 0.0075335556,
			0.0134896288, 0.0241546083, 0.0432513831, 0.0774461798, 0.1386755829,
			0.2483133105, 0.4446312675 },
	{ 7.079458E-4, 0.0012589254, 0.0022387211, 0.0039810717, 0.0070794578,
			0.0125892541, 0.0223872114, 0.0398107171, 0.0707945784, 0.1258925412,
			0.2238721139, 0.3981071706 },
	{ 0.0016405898, 0.0029376497, 0.0052601727, 0.009418896, 0.0168655303,
			0.0301995172, 0.0540754323, 0.0968277856, 0.1733803998, 0.3104559588 } };

	@Override
	public double getVolume(int freq, int intensity)
	{
		double result = -1;
		try
		{
			// The row is (freq - 1) % 6, so 1 and 7 both use row 0, while freq 0 gives -1 and
			// lands in the catch.
			result = data[(freq - 1) % 6][intensity];
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public int getMaxLevel(int freq)
	{
		int result = 0;
		try
		{
			result = data[(freq - 1) % 6].length;
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public int getSenserValue()
	{
		return 300;
	}

	@Override
	public int getTestVolume(int maxLevel)
	{
		// Test volume is 70 percent of the level count rounded down, plus one, so 11 levels give
		// 8.
		return (int) (maxLevel * 0.7) + 1;
	}

}
