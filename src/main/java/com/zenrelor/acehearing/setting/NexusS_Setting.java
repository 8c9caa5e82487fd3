/*
 * Same lookup as the other device table, with its own values and the same row lengths; an
 * out-of-range frequency or intensity yields -1 volume or 0 levels. The test volume here leaves
 * out the extra step.
 */
package com.zenrelor.acehearing.setting;

public class NexusS_Setting implements Setting
{

	private double[][] data =
	{
	{ 0.0068992201, 0.0127585112, 0.0235939144, 0.0436314856, 0.080686337, 0.1492107111, 0.2759306856, 0.5102699579,
			0.9436262203 },
	{ 0.0020777821, 0.0039409416, 0.0074748073, 0.0141775112, 0.0268905695, 0.0510035024, 0.096738645, 0.1834847608,
			0.3480166322, 0.660085207 },
	{ 0.001205591, 0.0023561341, 0.0046046858, 0.0089991191, 0.0175873335, 0.0343716199, 0.0671738129, 0.1312804329,
			0.2565665297, 0.501418092, 0.9799411611 },
	{ 0.0014621772, 0.002618183, 0.0046881338, 0.0083945999, 0.0150314197, 0.026915348, 0.0481947798, 0.0862978548,
			0.154525444, 0.2766941645, 0.4954501908, 0.887156012 },
	{ 0.0011010321, 0.0020081678, 0.0036626886, 0.006680362, 0.0121842836, 0.0222228625, 0.0405321835, 0.0739264753,
			0.1348341805, 0.2459234824, 0.4485387826, 0.8180879579 },
	{ 0.0026607251, 0.0048977882, 0.0090157114, 0.0165958691, 0.0305492111, 0.0562341325, 0.1035142167, 0.1905460718,
			0.350751874, 0.645654229 } };

	@Override
	public double getVolume(int freq, int intensity)
	{
		double result = -1;
		try
		{
			System.out.println("yo : " + freq + " " + intensity);

			// Intensity must be below the row length from getMaxLevel, so for freq 3 the steps run
			// 0 to 10.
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
		// 70 percent of the level count rounded down, so 11 levels give 7 and 12 give 8.
		return (int) (maxLevel * 0.7);
	}

}
